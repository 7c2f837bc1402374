package com.edmodo.app.model.datastructure.recipients

import android.os.Parcelable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * The small and large avatar image urls of a user or community.
 */
@Parcelize
@JsonDeserialize
data class UserAvatars(
        val small: String? = null,
        val large: String? = null
) : Parcelable
