package com.edmodo.app.model.datastructure.stream

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * How the user wants a new event to repeat: every [frequency] weeks on the chosen [days], until
 * [recurringEndDate].
 */
@Parcelize
data class RecurringSettings(
        var recurringEndDate: Date?,
        var frequency: Int,
        var days: Days?
) : Parcelable {

    /**
     * The weekdays an event repeats on.
     */
    @Parcelize
    data class Days(
            var mon: Boolean,
            var tue: Boolean,
            var wed: Boolean,
            var thu: Boolean,
            var fri: Boolean,
            var sat: Boolean,
            var sun: Boolean
    ) : Parcelable
}
