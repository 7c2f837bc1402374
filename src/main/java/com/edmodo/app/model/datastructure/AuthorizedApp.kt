package com.edmodo.app.model.datastructure

import android.os.Parcelable
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A third-party app the user signed in to with their account; authorizeUrl opens it signed in.
 * mobileCompatible says where it runs: "android", "ios", "both" or none.
 */
@Parcelize
@JsonDeserialize
data class AuthorizedApp(
        override val id: Long = 0,
        val name: String? = null,
        val avatarUrl: String? = null,
        val authorizeUrl: String? = null,
        val mobileCompatible: String? = null
) : LongIdentifiable, Parcelable
