/*
 * Wraps a Graph sharing-link answer and exposes its web address; linkWebUrl is null when the
 * answer has no link object or no webUrl.
 */
package com.edmodo.app.model.datastructure.library

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

/**
 * A sharing link OneDrive made for a file ("view" or "edit"), as the Microsoft Graph API returns
 * it.
 */
@Parcelize
data class OneDriveShareLink(
    val id: String?,
    val link: Link?
) : Parcelable {

    @get:JsonIgnore
    val linkWebUrl: String?
        get() = link?.webUrl

    /**
     * The link facet: type is its kind, and webUrl is the address that
     * OneDriveLibraryItem.shareLinkUrl reads.
     */
    @Parcelize
    data class Link(
        val type: String?,
        @JsonProperty("webUrl")
        val webUrl: String?
    ) : Parcelable
}
