/*
 * Runs a payload function as a Runnable and catches every Throwable it raises, so run() itself
 * does not throw. After printing the stack trace, the root cause of the failure decides where it
 * is logged.
 */
package com.edmodo.app.track

import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.findRootCause

class CatchExceptionRunnable(val runnable: () -> Unit) : Runnable {

    override fun run() {
        try {
            runnable.invoke()
        } catch (t: Throwable) {
            t.printStackTrace()

            val rootCause = t.findRootCause()
            // Causes the network handler marks as ignorable go only to the local log; all others
            // are wrapped in TrackingException and passed to the exception log.
            if (NetworkErrorHandler.isLogIgnored(rootCause)) {
                LogUtil.e(rootCause)
            } else {
                ExceptionLogUtil.log(TrackingException(rootCause))
            }
        }
    }
}
