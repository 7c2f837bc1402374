package com.edmodo.app.model.datastructure.stream.tours

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One step of the feature tour card on the stream: its name, icon and whether the user has taken
 * it.
 */
@Parcelize
data class TourItem(
        val title: String?,
        val iconResId: Int,
        var tourCompleted: Boolean = false
) : Parcelable
