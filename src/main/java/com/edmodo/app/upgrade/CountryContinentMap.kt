/*
 * Resolves numeric region codes through ICU's Region data, so no table of its own is kept here.
 */
package com.edmodo.app.upgrade

import android.icu.util.Region

/**
 * Maps a UN M.49 area code, which a locale may carry instead of a country (es-419), to an ISO
 * country code: the country itself, or for a continent or other grouping the first country it
 * contains. Empty when the code is unknown.
 */
class CountryContinentMap {

    /**
     * Region.getInstance throws IllegalArgumentException for a number it doesn't know, and the
     * catch below turns that into "".
     */
    fun getCountryCode(unCode: Int): String = try {
        val region = Region.getInstance(unCode)
        if (region.type == Region.RegionType.TERRITORY) {
            region.toString()
        } else {
            // A grouping with no territory under it also gives "". Which territory comes first
            // depends on the set ICU returns.
            region.getContainedRegions(Region.RegionType.TERRITORY).firstOrNull()?.toString() ?: ""
        }
    } catch (e: IllegalArgumentException) {
        ""
    }
}
