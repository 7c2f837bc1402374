package com.edmodo.app.model.datastructure.authentication

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The age rule of the country a student signs up in: below [minimumAge] a parent must consent.
 */
@Parcelize
data class AgeVerification(val minimumAge: Int = 0) : Parcelable
