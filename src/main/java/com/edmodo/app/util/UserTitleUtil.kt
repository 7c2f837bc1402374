/*
 * Maps stored titles to localized strings through a fixed table of four keys.
 */
package com.edmodo.app.util

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo

/**
 * The titles users put before their names. The server keeps them in English ("Mr.", "Ms.",
 * "Mrs.", "Dr."); screens show them in the user's language.
 */
object UserTitleUtil {

    private val TITLES = mapOf(
        "mr" to R.string.title_mr,
        "ms" to R.string.title_ms,
        "mrs" to R.string.title_mrs,
        "dr" to R.string.title_dr
    )

    /**
     * The shown form of a stored title, with or without its dot and in any case; an unknown title
     * is shown as stored and none as "".
     */
    @JvmStatic
    fun toDisplay(value: String?): String {
        // The value is normalised before lookup, so " Dr. " becomes "dr". When no key matches, the
        // original value is returned untrimmed.
        val key = value?.trim()?.removeSuffix(".")?.lowercase() ?: return ""
        return TITLES[key]?.let { Edmodo.getStringById(it) } ?: value
    }
}
