package com.edmodo.app.model.datastructure.communities

import android.os.Parcelable
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.User
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A user's membership in a community.
 */
@Parcelize
@JsonDeserialize
data class CommunityMembership(
        val id: String? = null,
        val community: Community? = null,
        val user: User? = null
) : Parcelable
