/*
 * Shows short or long toasts from string resources or text. The resource overloads resolve the
 * string through Edmodo and end in showToast, which drops null or empty messages and posts the
 * toast to the main looper.
 */
package com.edmodo.app.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.edmodo.app.Edmodo

object ToastUtil {

    @JvmStatic
    fun showShort(stringResId: Int) {
        // A resource id of 0 shows nothing instead of being looked up.
        if (stringResId == 0) {
            return
        }
        showShort(Edmodo.getStringById(stringResId))
    }

    fun showShort(stringResId: Int, vararg formatArgs: Any?) {
        if (stringResId == 0) {
            return
        }
        showShort(Edmodo.getStringById(stringResId, *formatArgs))
    }

    @JvmStatic
    fun showShort(message: CharSequence?) {
        showToast(message, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showLong(stringResId: Int) {
        if (stringResId == 0) {
            return
        }
        showLong(Edmodo.getStringById(stringResId))
    }

    fun showLong(stringResId: Int, vararg formatArgs: Any?) {
        if (stringResId == 0) {
            return
        }
        showLong(Edmodo.getStringById(stringResId, *formatArgs))
    }

    fun showLong(message: CharSequence) {
        showToast(message, Toast.LENGTH_LONG)
    }

    private fun showToast(message: CharSequence?, duration: Int) {
        if (Check.isNullOrEmpty(message)) {
            return
        }
        // Posting to the main looper lets any thread call these methods; the toast shows once the
        // main thread runs the task.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(Edmodo.getInstance(), message, duration).show()
        }
    }

}
