package com.edmodo.app.model.datastructure

import android.os.Parcelable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * How much of their library space a user has used: the readable total used and limit, and the
 * status "WARNING" when close to the limit or "EXCEED" when over it.
 */
@Parcelize
@JsonDeserialize
data class LibraryStorage(
        val isUnlimited: Boolean = false,
        val usedTotal: String? = null,
        val limitStorage: String? = null,
        val storageStatus: String? = null
) : Parcelable
