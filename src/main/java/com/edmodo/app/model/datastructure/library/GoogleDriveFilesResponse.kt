package com.edmodo.app.model.datastructure.library

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

/**
 * One page of a Google Drive folder listing; [nextPageToken] asks for the next page.
 */
@Parcelize
data class GoogleDriveFilesResponse(
    val items: List<GoogleDriveLibraryItem?>?,
    @JsonProperty("nextPageToken")
    val nextPageToken: String?
) : Parcelable
