/*
 * Holds a provider's access and refresh tokens with expiry fields, made Parcelable by @Parcelize.
 */
package com.edmodo.app.model.datastructure

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OmniauthResponse(
        val provider: String?,
        val accessToken: String?,
        val refreshToken: String?,
        val expiresAt: Long,
        val tokenExpired: Int) : Parcelable
