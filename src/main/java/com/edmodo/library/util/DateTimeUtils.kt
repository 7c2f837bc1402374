/*
 * Each call builds its own SimpleDateFormat, which is not thread-safe, so no instance is shared
 * between callers.
 */
package com.edmodo.library.util

import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date formatting with a caller-given pattern.
 */
object DateTimeUtils {

    /**
     * Formats [date], a [Date] or epoch milliseconds, with [pattern] in the device's language: in
     * UTC when [utc] is set, else in the device's zone; with [localized] the pattern's fields are
     * reordered as the language writes them (e.g. "M/d" becomes "d/M").
     */
    fun formatDate(date: Any, pattern: String, utc: Boolean, localized: Boolean): String {
        val locale = Locale.getDefault()
        // getBestDateTimePattern reads pattern as a set of fields and returns the locale's
        // preferred order and punctuation for them.
        val format = SimpleDateFormat(if (localized) DateFormat.getBestDateTimePattern(locale, pattern) else pattern, locale)
        if (utc) format.timeZone = TimeZone.getTimeZone("UTC")
        // Any value that is not a Date must be a Number and is read as epoch milliseconds; other
        // types throw ClassCastException.
        return format.format(date as? Date ?: Date((date as Number).toLong()))
    }
}
