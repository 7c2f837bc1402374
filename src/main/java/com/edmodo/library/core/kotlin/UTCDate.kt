/*
 * Plain year, month and day values converted through UTC calendars: dayOfZero turns a date into
 * whole days since the epoch and fromDaySinceZero turns such a count back, so adding n to
 * dayOfZero moves the date n days.
 */
package com.edmodo.library.core.kotlin

import java.util.Calendar
import java.util.TimeZone

/**
 * A calendar day in UTC: [month] runs 1 to 12, [day] is the day of the month. [dayOfZero] counts
 * days since 1970-01-01, which lets days serve as consecutive numbers.
 */
data class UTCDate(val year: Int, val month: Int, val day: Int) {

    private fun calendar(): Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        // clear() wipes the current time and fields first, so the calendar stands at midnight UTC
        // of this date.
        clear()
        set(year, month - 1, day)
    }

    /**
     * Midnight UTC is an exact multiple of DAY_MILLIS, so the division is exact: 1970-01-03 gives
     * 172,800,000 / 86,400,000 = 2.
     */
    val dayOfZero: Int
        get() = (calendar().timeInMillis / DAY_MILLIS).toInt()

    /**
     * 1 for Sunday to 7 for Saturday.
     */
    val dayOfWeek: Int
        get() = calendar().get(Calendar.DAY_OF_WEEK)

    companion object {
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

        fun fromDaySinceZero(dayOfZero: Int): UTCDate = fromMillis(dayOfZero * DAY_MILLIS)

        /**
         * Today as the device's zone sees it.
         */
        fun now(): UTCDate = Calendar.getInstance().run {
            UTCDate(get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH))
        }

        private fun fromMillis(millis: Long): UTCDate =
            Calendar.getInstance(TimeZone.getTimeZone("UTC")).run {
                timeInMillis = millis
                UTCDate(get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH))
            }
    }
}
