package com.edmodo.app.model.datastructure.stream

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A day of a class's calendar: the date and the group whose calendar it is.
 */
@Parcelize
data class TimelineDailyItem(
        val date: Date?,
        val groupId: Long?
) : Parcelable
