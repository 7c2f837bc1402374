package com.edmodo.app.model.datastructure.stream.tours

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One step of the feature tour card on the stream: its name, icon, whether the user has taken it
 * and the tour type it stands for.
 */
@Parcelize
data class TourItem(
        val title: String?,
        val iconResId: Int,
        var tourCompleted: Boolean = false,
        val tourKey: String? = null
) : Parcelable
