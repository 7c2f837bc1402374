/*
 * Every computation starts from a Calendar in the device's zone and locale. The private add and
 * format helpers carry all the arithmetic and most of the texts. Nothing is cached: each call
 * builds its own Calendar or SimpleDateFormat, so the functions can be called from any thread. UTC
 * appears only in the parse and format functions that exchange times with the server, and they set
 * the zone explicitly.
 */
package com.edmodo.app.util

import android.text.format.DateUtils
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Date arithmetic on the device's calendar and time zone, and the date texts the screens show.
 * Format functions give "" for a null date unless they say otherwise.
 */
object DateUtil {

    /**
     * XXX writes a zero offset as "Z", so UTC output ends in "Z" rather than "+00:00".
     */
    private const val UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX"

    /** Forms the server writes its UTC times in, tried in this order. */
    private val UTC_PARSE_FORMATS = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd"
    )

    /**
     * A fresh Calendar in the device's zone, so all the arithmetic below follows local days and
     * daylight saving.
     */
    private fun calendarOf(date: Date): Calendar = Calendar.getInstance().apply { time = date }

    /**
     * A new SimpleDateFormat on each call, because the class keeps parsing state and can't be
     * shared across threads. The default locale gives month and day names in the user's language;
     * Locale.US is passed where digits and names must not vary.
     */
    private fun format(date: Date?, pattern: String, locale: Locale = Locale.getDefault()): String =
        if (date == null) "" else SimpleDateFormat(pattern, locale).format(date)

    /**
     * Calendar.add carries into larger fields and clamps a day that doesn't exist: Jan 31 plus one
     * month gives the last day of February.
     */
    private fun add(date: Date, field: Int, amount: Int): Date =
        calendarOf(date).apply { add(field, amount) }.time

    // Arithmetic

    @JvmStatic
    fun addMinutes(date: Date?, minutes: Int): Date? = date?.let { add(it, Calendar.MINUTE, minutes) }

    /**
     * Adds calendar days, so the time of day stays the same even across a daylight-saving change,
     * where the gap becomes 23 or 25 hours.
     */
    @JvmStatic
    fun addDays(date: Date, days: Int): Date = add(date, Calendar.DAY_OF_MONTH, days)

    /**
     * Clamps like add: Mar 31 minus one month gives Feb 28 or 29.
     */
    @JvmStatic
    fun addMonths(date: Date, months: Int): Date = add(date, Calendar.MONTH, months)

    /**
     * Feb 29 plus one year gives Feb 28.
     */
    @JvmStatic
    fun addYears(date: Date, years: Int): Date = add(date, Calendar.YEAR, years)

    /** Seconds to milliseconds. */
    @JvmStatic
    fun toMilliseconds(seconds: Long): Long = TimeUnit.SECONDS.toMillis(seconds)

    /**
     * The date on [year], [month] (0 for January) and [day], keeping the time of day of [date].
     */
    @JvmStatic
    fun setDate(date: Date, year: Int, month: Int, day: Int): Date =
        calendarOf(date).apply { set(year, month, day) }.time

    /**
     * The day of [date] at [hour]:[minute], with seconds and milliseconds zero.
     */
    @JvmStatic
    fun setTime(date: Date, hour: Int, minute: Int): Date = calendarOf(date).apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

    /** The first moment of the day of [date]. */
    @JvmStatic
    fun getMinOfDay(date: Date): Date = setTime(date, 0, 0)

    /** The last millisecond of the day of [date]. */
    @JvmStatic
    fun getMaxOfDay(date: Date): Date = calendarOf(date).apply {
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
        set(Calendar.MILLISECOND, 999)
    }.time

    /** Today's first moment. */
    @JvmStatic
    fun getBeginOfDay(): Date = getMinOfDay(Date())

    /**
     * The property form for Java callers, DateUtil.beginOfDay(), is computed afresh on every read.
     */
    @JvmStatic
    val beginOfDay: Date
        /**
         * Renaming the getter stops its default JVM name from clashing with the getBeginOfDay()
         * function.
         */
        @JvmName("beginOfDay") get() = getBeginOfDay()

    /**
     * The last moment of the current week (its last day in the device's locale, a Saturday where
     * weeks start on Sunday).
     */
    @JvmStatic
    fun getCurrentWeekEndDate(): Date {
        // Both firstDayOfWeek and DAY_OF_WEEK come from the device locale, with 1 for Sunday and 7
        // for Saturday.
        val calendar = Calendar.getInstance()
        // The +7 keeps the sum positive before the modulo. With a Sunday start on a Wednesday, (1
        // + 6 - 4 + 7) % 7 = 3, which is Saturday. On a Saturday the result is 0, so today is the
        // end. With a Monday start on a Sunday, (2 + 6 - 1 + 7) % 7 = 0.
        val daysToEnd = (calendar.firstDayOfWeek + 6 - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7
        calendar.add(Calendar.DAY_OF_MONTH, daysToEnd)
        // Moves to 23:59:59.999 of that day.
        return getMaxOfDay(calendar.time)
    }

    /**
     * Same as beginOfDay: a Java-facing property whose getter is renamed to avoid clashing with
     * getCurrentWeekEndDate().
     */
    @JvmStatic
    val currentWeekEndDate: Date
        @JvmName("currentWeekEndDate") get() = getCurrentWeekEndDate()

    /** The first moment of the next month, in epoch milliseconds. */
    @JvmStatic
    val firstOfNextMonth: Long
        get() = Calendar.getInstance().apply {
            // Starting from today's first moment zeroes the time, so the result falls at midnight.
            time = getBeginOfDay()
            set(Calendar.DAY_OF_MONTH, 1)
            // Day 1 is set before the month is added, and December rolls into January of the next
            // year. May 20 gives June 1 at 00:00.
            add(Calendar.MONTH, 1)
        }.timeInMillis

    /**
     * Read on each access, in the device's zone.
     */
    @JvmStatic
    val currentYear: Int
        get() = Calendar.getInstance().get(Calendar.YEAR)

    /** The hour of the day now, 0 to 23. */
    @JvmStatic
    fun getCurrentHour(): Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

    /** Today's day of the week, 1 for Sunday to 7 for Saturday. */
    @JvmStatic
    fun getCurrentWeekDay(): Int = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)

    /**
     * [date] moved up to the next full half hour, seconds dropped: 9:10 gives 9:30, 9:30 stays.
     */
    @JvmStatic
    fun controlMinutes(date: Date): Date {
        // Works on a copy; [date] itself is not changed.
        val calendar = calendarOf(date)
        // Seconds and milliseconds are cleared first, so 9:30:45 counts as on the half hour and
        // stays 9:30.
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val minute = calendar.get(Calendar.MINUTE)
        // At 9:50, 50 % 30 = 20, so 10 minutes are added to reach 10:00. At 23:45, 15 are added,
        // which rolls into the next day at 0:00.
        if (minute % 30 != 0) {
            calendar.add(Calendar.MINUTE, 30 - minute % 30)
        }
        return calendar.time
    }

    // Comparisons

    /** Whether [date] is earlier than now; false for null. */
    @JvmStatic
    fun isBeforeCurrentDate(date: Date?): Boolean = date != null && date.before(Date())

    /** Whether [date] lies from [begin] to [end], both included; false if any is null. */
    @JvmStatic
    fun isBetween(begin: Date?, end: Date?, date: Date?): Boolean =
        begin != null && end != null && date != null && !date.before(begin) && !date.after(end)

    /** Whether both dates fall on the same calendar day; false if either is null. */
    @JvmStatic
    fun isSameDay(first: Date?, second: Date?): Boolean {
        // Both calendars use the device zone, so two instants on the same UTC day can still fall
        // on different days here.
        if (first == null || second == null) return false
        val a = calendarOf(first)
        val b = calendarOf(second)
        // The year is checked too, because the day of the year alone repeats every year.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Calendar days from the day of [from] to the day of [to], negative when [to] is earlier; 0
     * if either is null.
     */
    @JvmStatic
    fun daysBetween(from: Date?, to: Date?): Int {
        // With no dates there is no distance; the result is 0, not an error.
        if (from == null || to == null) return 0
        // Noon avoids daylight-saving days of 23 or 25 hours shifting the count.
        val fromNoon = setTime(from, 12, 0).time
        val toNoon = setTime(to, 12, 0).time
        // Over a 23-hour or 25-hour day the division gives about 0.96 or 1.04, and rounding makes
        // it 1. From 23:00 on one day to 01:00 on the next gives 1, though only two hours apart.
        return Math.round((toNoon - fromNoon) / DateUtils.DAY_IN_MILLIS.toDouble()).toInt()
    }

    /** Whole minutes from [from] to [to], negative when [to] is earlier; 0 if either is null. */
    @JvmStatic
    fun minutesBetween(from: Date?, to: Date?): Int {
        // Null on either side gives 0.
        if (from == null || to == null) return 0
        // toMinutes drops the remainder toward zero: 90 seconds gives 1, and minus 90 seconds
        // gives -1. The Long result is then narrowed to Int.
        return TimeUnit.MILLISECONDS.toMinutes(to.time - from.time).toInt()
    }

    // Parsing

    /** [text] parsed with [format], or null when it is null or does not parse. */
    @JvmStatic
    fun getDateFromString(text: String?, format: DateFormat): Date? {
        // Empty text also counts as not parsable.
        if (text.isNullOrEmpty()) return null
        return try {
            // Parses with [format] as it is given, zone and leniency included. parse(String) may
            // stop before the end of the text, so trailing characters do not make it fail.
            format.parse(text)
        } catch (e: ParseException) {
            // Only ParseException becomes null.
            null
        }
    }

    /**
     * A server time such as "2020-05-01T10:30:00Z" or "2020-05-01T10:30:00.000+08:00"; without a
     * zone it is UTC. Null when it does not parse.
     */
    @JvmStatic
    fun getDateFromUTCString(text: String?): Date? {
        if (text.isNullOrEmpty()) return null
        // The order matters. A pattern reads only as much text as it needs, so "yyyy-MM-dd" tried
        // first would accept every full time and drop its clock part.
        for (pattern in UTC_PARSE_FORMATS) {
            // A new UTC formatter for each pattern. Zoneless forms are then read as UTC, and
            // turning off leniency rejects out-of-range fields such as month 13.
            val format = SimpleDateFormat(pattern, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
                isLenient = false
            }
            try {
                // The first pattern that parses wins. A text with a zone but no milliseconds fails
                // the first pattern at the missing dot and matches the second.
                return format.parse(text)
            } catch (e: ParseException) {
                // try the next form
            }
        }
        // None of the forms parsed.
        return null
    }

    /** [date] in UTC as the server takes it, e.g. "2020-05-01T10:30:00Z". */
    @JvmStatic
    fun getUTCFormattedStringWithZone(date: Date): String =
        SimpleDateFormat(UTC_FORMAT, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    // Texts

    @JvmStatic
    fun getDateByFormat(date: Date?, pattern: String): String = format(date, pattern)

    /** Epoch milliseconds as a short date with the day of the week, e.g. "Fri, May 1". */
    @JvmStatic
    fun formatDate(time: Long): String = format(Date(time), "EEE, MMM d")

    /** A birthday or due day as the server stores it, "yyyy-MM-dd"; null for null. */
    @JvmStatic
    fun getDueDateString(date: Date?): String? = date?.let { format(it, "yyyy-MM-dd", Locale.US) }

    /** e.g. "May 1, 2020 3:05 PM". */
    @JvmStatic
    fun getDateTimeString(date: Date?): String = format(date, "MMM d, yyyy h:mm a")

    /** Date and time in the device locale's own medium form. */
    @JvmStatic
    fun getLocaleDateTimeString(date: Date?): String =
        if (date == null) "" else DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date)

    /** e.g. "05/01/2020 3:05 PM". */
    @JvmStatic
    fun getUSDateTimeString(date: Date?): String = format(date, "MM/dd/yyyy h:mm a", Locale.US)

    /** e.g. "May 1, 2020 at 3:05 PM". */
    @JvmStatic
    fun getFullUSDateTimeString(date: Date?): String = format(date, "MMMM d, yyyy 'at' h:mm a", Locale.US)

    /** e.g. "Friday, May 1, 2020". */
    @JvmStatic
    fun getFullUsDateString(date: Date?): String = format(date, "EEEE, MMMM d, yyyy", Locale.US)

    /** e.g. "May 1, 2020"; null for null. */
    @JvmStatic
    fun getLibraryDateString(date: Date?): String? = date?.let { format(it, "MMM d, yyyy") }

    /** e.g. "May 1, 2020" with the month spelled out. */
    @JvmStatic
    fun getDateWithMonth(date: Date?): String = format(date, "MMMM d, yyyy")

    /** e.g. "Fri, May 1". */
    @JvmStatic
    fun getDateWithDayInWeek(date: Date?): String = format(date, "EEE, MMM d")

    /** e.g. "May 1". */
    @JvmStatic
    fun getDateForPlanner(date: Date?): String = format(date, "MMM d")

    /** e.g. "May 1, 3:05 PM". */
    @JvmStatic
    fun getDateTimeForPlanner(date: Date?): String = format(date, "MMM d, h:mm a")

    /** e.g. "Fri, May 1, 3:05 PM". */
    @JvmStatic
    fun getDateForPlannerEvent(date: Date?): String = format(date, "EEE, MMM d, h:mm a")

    /** e.g. "3:05 PM". */
    @JvmStatic
    fun getHourForPlanner(date: Date?): String = format(date, "h:mm a")

    /** The compact time of a calendar cell, e.g. "3:05pm". */
    @JvmStatic
    fun getAmPm(date: Date?): String = format(date, "h:mma").lowercase(Locale.getDefault())

    /** The form of planner reminder times, e.g. "8:00 PM". */
    @JvmStatic
    fun getFormatForPlannerReminder(): SimpleDateFormat = SimpleDateFormat("h:mm a", Locale.getDefault())

    /** A reminder time in [getFormatForPlannerReminder] form; null for null. */
    @JvmStatic
    fun getPlannerReminderTime(date: Date?): String? = date?.let { getFormatForPlannerReminder().format(it) }

    /** The hour of the day of [date], two digits, "00" to "23". */
    @JvmStatic
    fun getHourString(date: Date): String = format(date, "HH", Locale.US)

    /** Chat message time, e.g. "3:05 PM". */
    @JvmStatic
    fun getSimpleTimeStamp(date: Date?): String = format(date, "h:mm a")

    /** The time for a date of today, else the day, e.g. "3:05 PM" or "May 1". */
    @JvmStatic
    fun getSimpleDateTimeStamp(date: Date?): String =
        if (isSameDay(date, Date())) getSimpleTimeStamp(date) else format(date, "MMM d")

    /** A file name part that sorts by time, e.g. "20200501_150512". */
    @JvmStatic
    fun getFileNameTimestampFromDate(date: Date): String = format(date, "yyyyMMdd_HHmmss", Locale.US)

    /**
     * The current moment as a file name part.
     */
    @JvmStatic
    fun getFileTimestamp(): String = getFileNameTimestampFromDate(Date())

    /**
     * How long ago [date] was, e.g. "5 minutes ago" or "Yesterday"; [showMinTime] gives the short
     * form, e.g. "5 min. ago".
     */
    @JvmStatic
    fun getTimeSinceString(date: Date?, showMinTime: Boolean): String {
        // A null date gives "".
        date ?: return ""
        // FORMAT_ABBREV_RELATIVE asks DateUtils for short units; 0 keeps the full words.
        val flags = if (showMinTime) DateUtils.FORMAT_ABBREV_RELATIVE else 0
        // Measured from the current clock with minute resolution, so the text is never finer than
        // minutes. A future date reads as a time still to come.
        return DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, flags).toString()
    }

    /** A countdown, "1:05:09" from an hour on, else "05:09"; negative counts as 0. */
    @JvmStatic
    fun getHoursMinutesSecondsString(milliseconds: Long): String {
        // Negative values clamp to 0, so a countdown past its end shows 00:00. toSeconds drops any
        // leftover milliseconds.
        val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds.coerceAtLeast(0))
        // 3,909,000 ms is 3909 s, which splits into 3909 / 3600 = 1 hour, 309 / 60 = 5 minutes and
        // 9 seconds.
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        // Hours show only from one hour on. They are not padded and can pass 24, as in 25:00:00.
        return if (hours > 0) {
            // Locale.US keeps the digits ASCII in every device language.
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    /** A duration in words, e.g. "1 hr 5 min"; parts that are 0 are left out, so 0 gives "". */
    @JvmStatic
    fun getHoursMinutesSecondsVerboseString(milliseconds: Long): String {
        // Clamped and split the same way as the countdown above.
        val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds.coerceAtLeast(0))
        // Each part is paired with its fixed English unit.
        val parts = listOf(totalSeconds / 3600 to "hr", totalSeconds % 3600 / 60 to "min", totalSeconds % 60 to "sec")
        // Zero parts are dropped without touching the others, so 3,609,000 ms gives "1 hr 9 sec".
        return parts.filter { it.first > 0 }.joinToString(" ") { "${it.first} ${it.second}" }
    }

    // Used by the older Java classes.

    /** The moment [seconds] after the epoch. */
    @JvmStatic
    fun dateFromSecondsSinceEpoch(seconds: Long): Date = Date(toMilliseconds(seconds))

    /** A UTC parser and formatter for server times with milliseconds, e.g. "2020-05-01T10:30:00.123Z". */
    @JvmStatic
    fun getUTCDateFormat(): SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** [date] in UTC without the zone, e.g. "2020-05-01T10:30:00". */
    @JvmStatic
    fun getUTCFormattedString(date: Date): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    /** A duration of [seconds] in hours and minutes, e.g. "1 hr 5 min"; 0 gives "". */
    @JvmStatic
    fun getHoursMinutesString(seconds: Long): String =
        getHoursMinutesSecondsVerboseString(toMilliseconds(seconds - seconds % 60))
}
