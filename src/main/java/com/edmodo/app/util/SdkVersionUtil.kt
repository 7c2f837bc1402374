/*
 * Compares the running SDK level with a given level; isEqualsOrLaterP is that check for Android 9
 * (P).
 */
package com.edmodo.app.util

import android.os.Build

/**
 * Checks of the Android version the app runs on.
 */
object SdkVersionUtil {

    @JvmStatic
    fun isEqualsOrLater(sdkInt: Int): Boolean = Build.VERSION.SDK_INT >= sdkInt

    @JvmStatic
    fun isEqualsOrLaterP(): Boolean = isEqualsOrLater(Build.VERSION_CODES.P)
}
