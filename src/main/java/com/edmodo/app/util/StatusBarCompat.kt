/*
 * Sets the status bar colour and icon tone on an activity's window, and reads the bar's height
 * from the system's dimension resource. A null activity is ignored.
 */
package com.edmodo.app.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * The colour of the system status bar and the tone of its icons.
 */
object StatusBarCompat {

    /**
     * Colours the status bar of [activity]; [lightStatusBar] gives dark icons, for light colours.
     */
    @JvmStatic
    fun setStatusBarStyle(activity: Activity?, color: Int, lightStatusBar: Boolean) {
        val window = activity?.window ?: return
        // The window must draw the system bar backgrounds for statusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        // Light status bar icons exist only from API 23, so below it only the colour changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = if (lightStatusBar) {
                // Only the light-status-bar bit is set or cleared; other system UI flags already
                // on the decor view are kept.
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    /** The height of the status bar in pixels; 0 when the system does not tell. */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // Looks the dimension up by name in the framework package; when there is no such resource,
        // the id is 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}
