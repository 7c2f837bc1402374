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
        AppContext.getOrNull()?.let { it.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 } ?: false
    }

    fun isDebugEnabled(): Boolean = debugEnabled

    fun d(message: () -> String?) {
        if (debugEnabled) Log.d(TAG, message().toString())
    }

    fun e(message: () -> String?) {
        Log.e(TAG, message().toString())
    }

    fun e(throwable: Throwable?, message: (() -> String?)? = null) {
        Log.e(TAG, message?.invoke() ?: throwable?.message.toString(), throwable)
    }
}
