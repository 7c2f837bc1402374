/*
 * Hides the soft keyboard when a touch lands outside the focused EditText. Every touch first goes
 * through normal dispatch, with failures logged instead of thrown. On ACTION_DOWN outside the
 * focused EditText, a UI coroutine waits 200 ms and then hides the keyboard. It skips hiding if
 * focus has moved or if requestNotAutoHideKeyboard was called within the last 500 ms.
 */
package com.edmodo.app.base.activity

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.edmodo.app.base.getActivity
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.library.core.kotlin.launchUI
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * When touching other areas except the EditText, the keyboard will be hidden
 */
abstract class InternalHideKeyboardActivity : InternalEventDispatchActivity() {

    /**
     * Time of the last requestNotAutoHideKeyboard call; 0 means it was never called.
     */
    private var notAutoHideKeyboardTimeMillis = 0L

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        var ret = false
        try {
            // If dispatch throws, the error is logged and the event reports as unhandled (false);
            // the hide check still runs afterwards.
            ret = super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            ExceptionLogUtil.log(IllegalStateException("Fail to dispatchTouchEvent(ev) at ${javaClass.name}", e))
        }

        postHideRunnable(ev)

        return ret
    }

    open fun shouldHideKeyboard(): Boolean {
        return true
    }

    fun requestNotAutoHideKeyboard() {
        notAutoHideKeyboardTimeMillis = System.currentTimeMillis()
    }

    private fun postHideRunnable(ev: MotionEvent?) {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val focus = currentFocus
            if (isEditTextAndTouchOutside(focus, ev) && shouldHideKeyboard()) {
                launchUI(this) {
                    delay(200)
                    // For example, a request at 1000 ms and a check at 1100 ms gives 100, which is
                    // not above 500, so the keyboard stays. If focus moved to another view during
                    // the delay, the hide is also skipped.
                    if (abs(System.currentTimeMillis() - notAutoHideKeyboardTimeMillis) > 500 &&
                        focus == currentFocus) {
                        DeviceUtil.hideVirtualKeyboard(getActivity())
                    }
                }
            }
        }
    }

    /**
     * Compares the view's position in the window with the event's coordinates, rounded to whole
     * pixels.
     */
    private fun isEditTextAndTouchOutside(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {
            val leftTop = intArrayOf(0, 0)
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val right = left + v.width
            val x = event.x.roundToInt()
            val y = event.y.roundToInt()
            // The edges count as inside: with left 100 and width 200, x 300 is inside and x 301 is
            // outside.
            if (left > x || right < x || top > y || bottom < y) {
                return true
            }
        }
        return false
    }
}
