/*
 * Pins the default time zone to America/New_York and the locale to US around each test. This makes
 * calendar arithmetic, daylight-saving edges and formatted strings come out the same on any
 * machine. The date helper builds local dates with one-based months, and each test compares
 * DateUtil results against such dates or against fixed strings and millisecond counts.
 */
package com.edmodo.app.util

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateUtilTest {
    /**
     * Captured when the instance is built, before setUp changes them, so tearDown can restore the
     * machine's own zone and locale.
     */
    private val zone = TimeZone.getDefault()
    private val locale = Locale.getDefault()

    @Before fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        Locale.setDefault(Locale.US)
    }

    @After fun tearDown() {
        TimeZone.setDefault(zone)
        Locale.setDefault(locale)
    }

    /**
     * clear() zeroes the seconds and milliseconds that getInstance fills from the current time,
     * and the month is shifted to Calendar's zero-based numbering.
     */
    private fun date(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0): Date =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, minute) }.time

    @Test fun arithmeticFollowsTheCalendar() {
        // Two days after the 27th of a 28-day February lands on the 1st of March at the same hour.
        // One month after the 31st clamps to the last day of the shorter month.
        assertEquals(date(2021, 3, 1, 10), DateUtil.addDays(date(2021, 2, 27, 10), 2))
        assertEquals(date(2021, 2, 28), DateUtil.addMonths(date(2021, 1, 31), 1))
        assertEquals(date(2034, 5, 1), DateUtil.addYears(date(2021, 5, 1), 13))
        assertEquals(date(2021, 5, 1, 9, 50), DateUtil.addMinutes(date(2021, 5, 1, 10), -10))
        assertNull(DateUtil.addMinutes(null, 10))
        // getMinOfDay truncates to midnight, and getMaxOfDay returns one millisecond before the
        // next midnight.
        assertEquals(date(2021, 5, 1), DateUtil.getMinOfDay(date(2021, 5, 1, 17, 30)))
        assertEquals(date(2021, 5, 2).time - 1, DateUtil.getMaxOfDay(date(2021, 5, 1, 17, 30)).time)
        // controlMinutes rounds up to the next half hour: 9:10 becomes 9:30, 9:30 stays, and 9:45
        // becomes 10:00.
        assertEquals(date(2021, 5, 1, 9, 30), DateUtil.controlMinutes(date(2021, 5, 1, 9, 10)))
        assertEquals(date(2021, 5, 1, 9, 30), DateUtil.controlMinutes(date(2021, 5, 1, 9, 30)))
        assertEquals(date(2021, 5, 1, 10), DateUtil.controlMinutes(date(2021, 5, 1, 9, 45)))
    }

    @Test fun differencesCountCalendarDaysAndWholeMinutes() {
        // 14 March 2021 had 23 hours here; the late evening still counts one day on.
        assertEquals(1, DateUtil.daysBetween(date(2021, 3, 13, 23, 0), date(2021, 3, 14, 23, 30)))
        // Days count calendar dates crossed, not 24-hour spans: two minutes across midnight is one
        // day. Midnight on the 3rd back to 23:00 on the 1st is only 25 hours yet gives -2.
        assertEquals(1, DateUtil.daysBetween(date(2021, 3, 13, 23, 59), date(2021, 3, 14, 0, 1)))
        assertEquals(-2, DateUtil.daysBetween(date(2021, 3, 3), date(2021, 3, 1, 23)))
        // A null date yields 0 days instead of failing.
        assertEquals(0, DateUtil.daysBetween(null, date(2021, 3, 1)))
        assertEquals(90, DateUtil.minutesBetween(date(2021, 5, 1, 9), date(2021, 5, 1, 10, 30)))
        assertEquals(-10, DateUtil.minutesBetween(date(2021, 5, 1, 10), date(2021, 5, 1, 9, 50)))
        // The full date is compared, so the same day and month a year apart is false, and a null
        // side is false.
        assertTrue(DateUtil.isSameDay(date(2021, 5, 1), date(2021, 5, 1, 23, 59)))
        assertFalse(DateUtil.isSameDay(date(2021, 5, 1), date(2022, 5, 1)))
        assertFalse(DateUtil.isSameDay(null, date(2021, 5, 1)))
        // The end bound is inclusive; one minute past it is outside, and a null start gives false.
        assertTrue(DateUtil.isBetween(date(2021, 5, 1), date(2021, 5, 3), date(2021, 5, 3)))
        assertFalse(DateUtil.isBetween(date(2021, 5, 1), date(2021, 5, 3), date(2021, 5, 3, 0, 1)))
        assertFalse(DateUtil.isBetween(null, date(2021, 5, 3), date(2021, 5, 2)))
        // These read the real clock: a long-past date is before now, and the week end is a
        // Saturday after now and less than seven days away.
        assertTrue(DateUtil.isBeforeCurrentDate(date(2000, 1, 1)))
        assertFalse(DateUtil.isBeforeCurrentDate(null))
        val weekEnd = Calendar.getInstance().apply { time = DateUtil.getCurrentWeekEndDate() }
        assertEquals(Calendar.SATURDAY, weekEnd.get(Calendar.DAY_OF_WEEK))
        assertTrue(weekEnd.time.after(Date()) && DateUtil.daysBetween(Date(), weekEnd.time) < 7)
    }

    @Test fun serverTimesParseAndFormat() {
        val utc = Date(1619865000000) // 2021-05-01 10:30:00 UTC
        // A Z suffix, an explicit offset with milliseconds and a bare time all give the same
        // instant, so a zoneless string is read as UTC rather than New York time. An unrecognized
        // layout gives null.
        assertEquals(utc, DateUtil.getDateFromUTCString("2021-05-01T10:30:00Z"))
        assertEquals(utc, DateUtil.getDateFromUTCString("2021-05-01T12:30:00.000+02:00"))
        assertEquals(utc, DateUtil.getDateFromUTCString("2021-05-01T10:30:00"))
        assertNull(DateUtil.getDateFromUTCString("01/05/2021"))
        // Formatting goes back to UTC with a Z, while the due-date string uses the local calendar
        // day, so 23:00 New York stays on its own date.
        assertEquals("2021-05-01T10:30:00Z", DateUtil.getUTCFormattedStringWithZone(utc))
        assertEquals("2021-05-01", DateUtil.getDueDateString(date(2021, 5, 1, 23)))
        assertNull(DateUtil.getDueDateString(null))
        // Uses the US-locale medium date with short time; a null date gives an empty string,
        // unlike the null from the due-date form.
        assertEquals("May 1, 2021 11:05 PM", DateUtil.getDateTimeString(date(2021, 5, 1, 23, 5)))
        assertEquals("", DateUtil.getDateTimeString(null))
        // 3,665,000 ms is 1 h 1 min 5 s, shown with unpadded hours. Under an hour the format drops
        // to mm:ss, with 59,999 ms truncating to 00:59, and negatives floor at 00:00.
        assertEquals("1:01:05", DateUtil.getHoursMinutesSecondsString(3665_000))
        assertEquals("00:59", DateUtil.getHoursMinutesSecondsString(59_999))
        assertEquals("00:00", DateUtil.getHoursMinutesSecondsString(-5))
        // toMilliseconds takes seconds. 3605 s reads 1 hr 5 sec, skipping the zero-minute part,
        // and zero gives an empty string.
        assertEquals("1 hr 5 sec", DateUtil.getHoursMinutesSecondsVerboseString(DateUtil.toMilliseconds(3605)))
        assertEquals("", DateUtil.getHoursMinutesSecondsVerboseString(0))
    }
}
