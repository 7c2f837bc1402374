/*
 * Formats byte counts in steps of 1024, with one decimal above 1023 bytes.
 */
package com.edmodo.app.util

import java.util.Locale

/**
 * File sizes as people read them.
 */
object FileSizeUtil {

    private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

    /** e.g. 532 gives "532 B", 1536 gives "1.5 KB", 5242880 gives "5.0 MB". */
    @JvmStatic
    fun formatSize(size: Long): String {
        // A negative size prints as "0 B".
        if (size < 1024) return "${size.coerceAtLeast(0)} B"
        var value = size.toDouble()
        var unit = 0
        // The loop stops at TB, so 1024 TB prints as "1024.0 TB".
        while (value >= 1024 && unit < UNITS.size - 1) {
            value /= 1024
            unit++
        }
        // The decimal separator follows the device locale, so 1536 bytes can print as "1,5 KB".
        return String.format(Locale.getDefault(), "%.1f %s", value, UNITS[unit])
    }
}
