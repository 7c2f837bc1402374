package com.edmodo.app.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.core.app.NotificationManagerCompat

import com.edmodo.app.Edmodo
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.upgrade.CountryContinentMap
import com.edmodo.library.core.LogUtil

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.UUID

/**
 * Utility for accessing information about the device.
 *
 */
object DeviceUtil {

    /**
     * Hide the virtual keyboard if it's open for the window that contains the given view.
     */
    fun hideVirtualKeyboard(context: Context?, view: View?) {
        if (context == null || view == null) {
            return
        }
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // HIDE_NOT_ALWAYS keeps the keyboard open if the user explicitly forced it open.
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Hide the virtual keyboard if it's open for the window of the given activity.
     */
    fun hideVirtualKeyboard(activity: Activity?) {
        if (activity == null) {
            return
        }
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        val activeView = activity.currentFocus
        if (inputMethodManager != null && activeView != null) {
            val windowToken = activeView.windowToken
            if (windowToken != null) {
                // A focused view that is not attached has no window token, so nothing is hidden in
                // that case.
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
            }
        }
    }

    /**
     * Make the virtual keyboard always hidden for the given activity's window.
     */
    fun setVirtualKeyboardAlwaysHidden(activity: Activity?) {
        if (activity == null) {
            return
        }
        activity.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Check for higher density screen devices
     */
    @JvmStatic
    fun isDisplayXhdpiOrGreater(): Boolean {
        return Edmodo.instance.resources.displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH
    }

    /**
     * Check if screen size large
     *
     * Android Manual:
     * The physical size of the screen in inches, rounded off to the nearest 1/2 increment.
     * For example, HVGA displays 3.5" devices are classified as normal, and WVGA displays
     * with the same size as large.
     */
    val isScreenSizeLarge: Boolean
        get() = equalsScreenSize(Configuration.SCREENLAYOUT_SIZE_LARGE)

    /**
     * Check if screen size extra large
     */
    val isScreenSizeXLarge: Boolean
        get() = equalsScreenSize(Configuration.SCREENLAYOUT_SIZE_XLARGE)

    /**
     * Check if the device's screen size fits the input screen size
     * @param size check the definitions of Configuration.SCREENLAYOUT_SIZE_XXX
     */
    fun equalsScreenSize(size: Int): Boolean {
        // Only the size bits of screenLayout are compared, so the result is an exact size match,
        // not "at least" this size.
        return (Edmodo.instance.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK) == size
    }

    fun hasCamera(): Boolean {
        val packageManager = Edmodo.instance.packageManager
        // Either any camera or a front camera counts, so a device with only a front camera still
        // returns true.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
    }

    val isCurrentApiJellyBeanOrLess: Boolean
        get() = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN

    fun getDisplayMetrics(activity: Activity): DisplayMetrics {
        val metric = DisplayMetrics()
        val wm = activity.windowManager
        wm.defaultDisplay.getMetrics(metric)
        return metric
    }

    val isOrientationLandscape: Boolean
        get() = Edmodo.instance.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val userAgent: String?
        get() {
            return System.getProperty("http.agent")
        }

    val androidId: String?
        get() {
            return Settings.Secure.getString(Edmodo.instance.contentResolver, Settings.Secure.ANDROID_ID)
        }

    val appUniqueId: String
        get() {
            var appInstanceId: String? = SharedPref[SharedPrefKey.APP_INSTANCE_ID]
            // The id is created once and then persisted, so it stays stable for this installation
            // until the stored value is cleared; an empty stored value counts as absent.
            if (appInstanceId.isNullOrEmpty()) {
                appInstanceId = generateUniqueUUID()
                SharedPref[SharedPrefKey.APP_INSTANCE_ID] = appInstanceId
            }
            return appInstanceId
        }

    fun generateUniqueUUID(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Copy the given text to the system clipboard.
     *
     * @param textToCopy The text to copy. Pass empty string to clear clipboard.
     */
    @JvmStatic
    fun copyToClipboard(textToCopy: CharSequence?) {
        val context: Context = Edmodo.instance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // The clip label is empty; only the text matters. Passing an empty string replaces the
            // current clip, which clears it.
            val clip = ClipData.newPlainText("", textToCopy)
            clipboardManager?.setPrimaryClip(clip)
        } else {
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? android.text.ClipboardManager
            clipboardManager?.text = textToCopy
        }
    }

    @JvmStatic
    fun isAmazonKindle(): Boolean {
        // The comparison is exact and case-sensitive against the manufacturer string.
        return Build.MANUFACTURER == "Amazon"
    }

    val isoCountryCodeFromTelephonyOrLocale: String
        get() {
            // Any RuntimeException from the telephony or locale lookup is logged and turns into an
            // empty string, so callers must handle "" as unknown.
            try {
                val context: Context = Edmodo.instance
                val deviceHasPhone = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                if (deviceHasPhone) {
                    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    if (tm != null) {
                        // Attempt #1: SIM card
                        val simCountryIso = tm.simCountryIso
                        // Only a two-letter value is accepted as an ISO country code; anything
                        // else falls through to the next source.
                        if (simCountryIso != null && simCountryIso.length == 2) {
                            return simCountryIso.uppercase(Locale.US)
                        }

                        // Attempt #2: network, skipped on CDMA phones
                        if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                            val networkCountryIso = tm.networkCountryIso
                            if (networkCountryIso != null && networkCountryIso.length == 2) {
                                return networkCountryIso.uppercase(Locale.US)
                            }
                        }
                    }
                }

                // Attempt #3: use locale
                val localCountry = deviceLocale.country
                // The locale country may be empty, so this can return "" even without an
                // exception.
                return localCountry.uppercase(Locale.US)
            } catch (ignored: RuntimeException) {
                ignored.printStackTrace()
            }

            return ""
        }

    @JvmStatic
    val deviceLanguage: String?
        get() = deviceLocale.language

    fun areNotificationsEnabledForApp(): Boolean {
        val context = Edmodo.instance
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * @param context
     * @return Returns the time at which the app was first installed, or -1 if the package was not found.
     */
    fun getAppInstallDate(context: Context): Long {
        try {
            // Flags 0 is enough because only firstInstallTime is read; a missing package yields
            // -1.
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName, 0
            )
            return packageInfo.firstInstallTime
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        return -1
    }

    fun getCountry(): String {
        var isoCountryCode = deviceLocale.country

        if ("\\d+".toRegex().matches(isoCountryCode)) { // If it's numeric, it's UN code
            isoCountryCode = CountryContinentMap().getCountryCode(isoCountryCode.toInt())
        }
        return isoCountryCode
    }

    val deviceLocale: Locale
        get() {
            val context: Context = Edmodo.instance
            // Before API 24 only the single deprecated locale exists; from N onward the first
            // entry of the locale list is used.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                context.resources.configuration.locale
            } else {
                context.resources.configuration.locales[0]
            }
        }

    /**
     * @return True if the system should consider the current Android device as a MIUI device
     */
    @JvmStatic
    fun isMIUI(): Boolean {
        val miuiVersionName = getSystemProperty("ro.miui.ui.version.name")
        // An empty or missing property value means the device is not treated as MIUI.
        return !(miuiVersionName == null || miuiVersionName.isEmpty())
    }

    /**
     * @return True if the system should consider the current Android device as a Flyme device
     */
    @JvmStatic
    fun isFlyme(): Boolean {
        var hasSmartBar = false
        // The reflective lookup succeeding is the whole test; any exception, including
        // NoSuchMethodException, leaves the result false.
        try {
            // Only Flyme builds declare Build.hasSmartBar()
            Build::class.java.getMethod("hasSmartBar")
            hasSmartBar = true
        } catch (e: Exception) {
        }
        return hasSmartBar
    }

    private fun getSystemProperty(propName: String): String? {
        var reader: BufferedReader? = null
        return try {
            val p = Runtime.getRuntime().exec("getprop $propName")
            reader = BufferedReader(InputStreamReader(p.inputStream), 1024)
            // readLine returns null when getprop prints nothing, and that null is returned as is.
            val line: String? = reader.readLine()
            reader.close()
            line
        } catch (ignored: IOException) {
            null
        } finally {
            if (reader != null) {
                try {
                    reader.close()
                } catch (ignored: IOException) {
                    ignored.printStackTrace()
                }
            }
        }
    }

    /**
     * Set / reset the full screen mode for the passed Window.
     *
     * @param window       The window to be set / reset.
     * @param isFullScreen true to set full screen, false to reset.
     */
    fun setFullScreen(window: Window?, isFullScreen: Boolean) {
        if (window == null) {
            return
        }

        if (isFullScreen) {
            val visibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            LogUtil.d { "fullScreen visibility = $visibility" }
            // The listener captures the full-screen flags; when the system reports visibility 0
            // (bars shown again) it re-applies them so full screen keeps coming back.
            window.decorView.setOnSystemUiVisibilityChangeListener { newVisibility ->
                LogUtil.d { "change visibility = $newVisibility" }
                // visibility == 0 means full screen was exited, so re-apply the full screen flags.
                if (newVisibility == 0) {
                    window.decorView.systemUiVisibility = visibility
                }
            }

            window.decorView.systemUiVisibility = visibility
        } else {
            // The listener is removed before the flags are cleared, otherwise it would see the
            // reset to 0 and put full screen straight back.
            window.decorView.setOnSystemUiVisibilityChangeListener(null)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    fun toLanguageTag(): String {
        return com.edmodo.library.core.DeviceUtil.toLanguageTag(deviceLocale)
    }
}
