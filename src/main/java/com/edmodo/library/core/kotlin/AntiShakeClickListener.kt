/*
 * Debounces a click callback against the monotonic elapsed-realtime clock, dropping taps that come
 * within the interval.
 */
package com.edmodo.library.core.kotlin

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on to [listener] only when [milliSeconds] have gone by since the last click it
 * passed on, so a quick second tap does nothing.
 */
class AntiShakeClickListener(
    private val milliSeconds: Long,
    private val listener: (view: View) -> Unit
) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        // Zero lets the first click through; the interval counts from the last click passed on, so
        // with 500 ms, clicks at 1000, 1300 and 1500 pass the first and the last.
        if (lastClickTime == 0L || now - lastClickTime >= milliSeconds) {
            lastClickTime = now
            listener(v)
        }
    }
}
