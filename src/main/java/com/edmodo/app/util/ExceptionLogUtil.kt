/*
 * Sends handled exceptions to the app log and to Firebase Crashlytics. The extension function lets
 * callers write e.log().
 */
package com.edmodo.app.util

import com.edmodo.library.core.LogUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports exceptions that were caught and handled: to the log, and as non-fatal issues to crash
 * reporting.
 */
object ExceptionLogUtil {

    @JvmStatic
    fun log(throwable: Throwable) {
        // A throwable with no message logs its class name instead, so the log line is never empty.
        LogUtil.e(throwable) { throwable.message ?: throwable.javaClass.name }
        try {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        } catch (e: IllegalStateException) {
            // Crash reporting is not set up in this process (no Firebase app); the log is all.
        }
    }
}

/** Reports this caught throwable, see [ExceptionLogUtil.log]. */
fun Throwable.log() = ExceptionLogUtil.log(this)
