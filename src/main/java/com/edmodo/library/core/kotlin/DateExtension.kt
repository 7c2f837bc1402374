package com.edmodo.library.core.kotlin

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * ISO 8601 date and time with the device's zone offset, e.g. "2020-03-01T09:30:00-05:00" (a
 * plain JVM writes the offset without the colon).
 */
fun Date.toDateTimeString(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US).format(this)

/**
 * ISO 8601 date and time in UTC, e.g. "2020-03-01T14:30:00Z".
 */
fun Date.toUTCDateTimeString(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    .apply { timeZone = TimeZone.getTimeZone("UTC") }
    .format(this)

/**
 * The calendar date in the device's zone, e.g. "2020-03-01".
 */
fun Date.toDateString(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(this)
