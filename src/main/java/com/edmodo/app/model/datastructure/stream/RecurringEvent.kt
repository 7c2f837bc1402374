package com.edmodo.app.model.datastructure.stream

import android.os.Parcelable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * How an event repeats, as the server stores it: every [weeklyFrequency] weeks on the flagged
 * weekdays, until [recurringEndDate].
 */
@Parcelize
@JsonDeserialize
data class RecurringEvent(
        val recurringEndDate: Date? = null,
        val weeklyFrequency: Int = 1,
        val recurringMon: Boolean = false,
        val recurringTue: Boolean = false,
        val recurringWed: Boolean = false,
        val recurringThu: Boolean = false,
        val recurringFri: Boolean = false,
        val recurringSat: Boolean = false,
        val recurringSun: Boolean = false
) : Parcelable
