/*
 * Reduces a failure to its root cause and chooses silence, a log, a toast or both. Toasts pass
 * through a lock-guarded, time-stamped map that drops a message repeated within one second.
 */
package com.edmodo.app.model.network

import android.os.SystemClock

import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.log
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.DEFAULT_EXCLUSION_CAUSES
import com.edmodo.library.core.kotlin.findRootCause

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import javax.net.ssl.SSLException

import okhttp3.internal.http2.StreamResetException

/**
 * Maps elapsedRealtime milliseconds to toast text, kept sorted so headMap can cut off every entry
 * older than the interval.
 */
private val sentToastMap = sortedMapOf<Long, String>()
private const val NETWORK_EXCEPTION_TOAST_INTERVAL = 1000L

/**
 * Shows network failures to the user as toasts, and tells which ones need no logging.
 */
object NetworkErrorHandler {
    fun showToast(error: Throwable) {
        // Branch order matters: IgnoredNetworkError is only logged, server and IO errors are
        // toasted without logging, other Exceptions are toasted and logged, and non-Exception
        // throwables are only logged.
        val rootCause = error.findRootCause(*DEFAULT_EXCLUSION_CAUSES, CancellationException::class.java)
        when {
            // Cancellations are dropped silently.
            rootCause is CancellationException || rootCause is CancelNetworkError -> {
            }
            rootCause is IgnoredNetworkError -> LogUtil.e(rootCause.cause ?: rootCause) { "show toast ignoring exception" }
            rootCause is ServerNetworkError || rootCause is IONetworkError -> showToastWithoutDuplicate(rootCause.localizedMessage)
            rootCause is Exception -> {
                showToastWithoutDuplicate(rootCause.localizedMessage)
                rootCause.log()
            }
            else -> rootCause.log()
        }
    }

    /**
     * Tests the error itself, not its root cause, so a wrapped UnknownHostException does not
     * match.
     */
    fun isLogIgnored(error: Throwable) = error is ServerNetworkError || error is IONetworkError
            || error is UnknownHostException || error is SocketTimeoutException
            || error is StreamResetException || error is SSLException
            || error is ConnectException
}

private fun showToastWithoutDuplicate(message: String?) {
    val now = SystemClock.elapsedRealtime()
    // Forget toasts older than the interval, then skip messages still shown recently.
    synchronized(sentToastMap) {
        // Keys are copied first so the live headMap view isn't altered while it is iterated. At
        // now 5000 the cutoff is 4000, so an entry at 3999 is removed and one at 4000 stays.
        for (key in sentToastMap.headMap(now - NETWORK_EXCEPTION_TOAST_INTERVAL).keys.toLongArray())
            sentToastMap.remove(key)
        if (message == null || sentToastMap.containsValue(message))
            null
        else {
            sentToastMap.put(now, message)
            message
        }
    }?.let {
        ToastUtil.showShort(it)
    } ?: LogUtil.d { "Skip shown toast: $message" }
}
