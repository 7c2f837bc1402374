/*
 * Sends log lines to the platform log. Messages passed as lambdas are built only when they will be
 * written. The class-tagged methods format printf-style text only when arguments are given. The
 * debug switch is read once, from the application's debuggable flag.
 */
package com.edmodo.library.core

import android.content.pm.ApplicationInfo
import android.util.Log

/**
 * Logging for the app. Debug messages are built and written only for a debuggable app; errors are
 * always written.
 */
object LogUtil {
    private const val TAG = "LogUtil"

    /**
     * Read once from the application's debuggable flag; false when no application is running.
     */
    private val debugEnabled: Boolean by lazy {
        // Lazy, so it is read on first use and kept. If that first use comes before an application
        // exists, debug logging stays off for the rest of the process.
        AppContext.getOrNull()?.let { it.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 } ?: false
    }

    fun isDebugEnabled(): Boolean = debugEnabled

    /**
     * The lambda runs only when debugging is on, so building the message costs nothing otherwise.
     * A null message is logged as "null".
     */
    fun d(message: () -> String?) {
        if (debugEnabled) Log.d(TAG, message().toString())
    }

    fun e(message: () -> String?) {
        Log.e(TAG, message().toString())
    }

    fun e(throwable: Throwable?, message: (() -> String?)? = null) {
        // Uses the given message if there is one, else the throwable's message. When both are null
        // it logs "null".
        Log.e(TAG, message?.invoke() ?: throwable?.message.toString(), throwable)
    }

    // The older Java classes log with their class as the tag and a format text with arguments
    // (as String.format takes them).

    @JvmStatic
    fun d(tag: Class<*>, format: String?, vararg args: Any?) {
        // Both building and writing are skipped unless debugging is on; warnings and errors below
        // are always written.
        if (debugEnabled) Log.d(tag.simpleName, format(format, args))
    }

    @JvmStatic
    fun w(tag: Class<*>, format: String?, vararg args: Any?) {
        Log.w(tag.simpleName, format(format, args))
    }

    @JvmStatic
    fun e(tag: Class<*>, format: String?, vararg args: Any?) {
        Log.e(tag.simpleName, format(format, args))
    }

    @JvmStatic
    fun e(tag: Class<*>, message: String?, throwable: Throwable?) {
        Log.e(tag.simpleName, message.toString(), throwable)
    }

    /**
     * Without arguments the text is logged as it is, so a literal % is not read as a format. With
     * arguments, ("%d items", 3) gives "3 items".
     */
    private fun format(format: String?, args: Array<out Any?>): String =
        if (args.isEmpty()) format.toString() else String.format(format.toString(), *args)
}
