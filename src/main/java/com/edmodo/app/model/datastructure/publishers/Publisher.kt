package com.edmodo.app.model.datastructure.publishers

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

/**
 * A publisher's page: the organisation behind discover resources that users can follow.
 */
@Parcelize
data class Publisher(
    val id: Long,
    val username: String?,
    val firstName: String?,
    val about: String?,
    val avatarUrl: String?,
    val largeAvatar: String?,
    val heroImageUrl: String?,
    val landingPageUrl: String?,
    val memberCount: Long = 0L,
    @JsonProperty("following")
    val isFollowing: Boolean = false
) : Parcelable
