package com.edmodo.app.util

import androidx.core.util.PatternsCompat
import java.util.regex.Pattern

/**
 * Patterns of text kinds, the same on every Android version.
 */
object PatternsConsts {

    /** Web addresses, with or without a scheme. */
    @JvmField
    val WEB_URL: Pattern = PatternsCompat.WEB_URL
}
