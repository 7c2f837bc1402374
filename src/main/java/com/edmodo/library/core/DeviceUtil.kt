/*
 * Reads the device's primary locale on both old and new platform versions, and formats a locale as
 * a language tag.
 */
package com.edmodo.library.core

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * The device's language settings.
 */
object DeviceUtil {

    /**
     * The first of the device's locales.
     */
    @Suppress("DEPRECATION")
    fun getDeviceLocale(context: Context): Locale =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, the configuration holds a list of locales, and the first one is
            // the user's first choice.
            context.resources.configuration.locales[0]
        } else {
            // Before N, the configuration holds a single locale.
            context.resources.configuration.locale
        }

    /**
     * The BCP 47 tag of [locale], e.g. "en-US".
     */
    fun toLanguageTag(locale: Locale): String = locale.toLanguageTag()
}
