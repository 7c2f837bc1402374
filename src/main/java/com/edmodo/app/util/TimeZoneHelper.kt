/*
 * Builds the list of region time zones once, lazily, on first use. Lookups by stored id, by list
 * position and by display name all run against that one list. Positions therefore stay consistent
 * between calls on the same instance.
 */
package com.edmodo.app.util

import com.edmodo.app.model.datastructure.profile.TimeZone
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The time zones a user can pick, by region ("America/New_York"), ordered by their offset from
 * GMT. A zone's name is what the list shows, e.g. "(GMT-05:00) America/New_York"; its
 * abbreviation is the region id the server stores.
 */
class TimeZoneHelper {

    /**
     * Sorted by raw offset, then by id, so zones with equal offsets are in alphabetical order.
     * rawOffset is the standard offset, so daylight saving plays no part.
     */
    private val timeZones: List<TimeZone> by lazy {
        java.util.TimeZone.getAvailableIDs()
            .filter { REGION_ID.matches(it) }
            .map { java.util.TimeZone.getTimeZone(it) }
            .sortedWith(compareBy({ it.rawOffset }, { it.id }))
            .map { TimeZone(displayName(it), it.id) }
    }

    /**
     * Same order as the positions used by getTimeZoneByPosition and getPosition.
     */
    val allTimeZoneNames: List<String>
        get() = timeZones.map { it.name.orEmpty() }

    /** The zone stored as [abbreviation]; null when it is none of the list. */
    fun getTimeZone(abbreviation: String?): TimeZone? = timeZones.firstOrNull { it.abbreviation == abbreviation }

    /**
     * A position out of range, including -1 from getPosition, gives null.
     */
    fun getTimeZoneByPosition(position: Int): TimeZone? = timeZones.getOrNull(position)

    /** The position in the list of the zone shown as [name], or -1. */
    fun getPosition(name: String?): Int = timeZones.indexOfFirst { it.name == name }

    private fun displayName(zone: java.util.TimeZone): String {
        // For a raw offset of +330 minutes: sign '+', hours 5, minutes 30, giving "(GMT+05:30)
        // Asia/Kolkata"; -300 gives "(GMT-05:00)".
        val offsetMinutes = TimeUnit.MILLISECONDS.toMinutes(zone.rawOffset.toLong())
        val sign = if (offsetMinutes < 0) '-' else '+'
        val minutes = Math.abs(offsetMinutes)
        return String.format(Locale.US, "(GMT%c%02d:%02d) %s", sign, minutes / 60, minutes % 60, zone.id)
    }

    private companion object {
        /** Region ids such as "Europe/Paris"; plain ids such as "EST" or "Etc/GMT+5" are left out. */
        val REGION_ID = Regex("(Africa|America|Antarctica|Asia|Atlantic|Australia|Europe|Indian|Pacific)/[A-Za-z_/-]+")
    }
}
