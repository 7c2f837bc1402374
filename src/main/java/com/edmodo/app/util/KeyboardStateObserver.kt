package com.edmodo.app.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * Observe keyboard visibility
 *
 * @property childView the child view of the displayed content (defaults to the first child of the activity's content view)
 * @property previousUsableHeight the previous height of the usable space(height between the top to the keyboard)
 * @property layoutListener global layout listener
 * @property keyboardShowListener the listener to be called when the keyboard shows
 * @property keyboardHideListener the listener to be called when the keyboard hides
 */
class KeyboardStateObserver(
        activity: Activity?,
        private val childView: View? = activity?.findViewById<FrameLayout>(android.R.id.content)?.getChildAt(0)) {

    companion object {
        fun getKeyboardStateObserver(activity: Activity?): KeyboardStateObserver =
                KeyboardStateObserver(activity)
    }

    /**
     * Starting at 0 makes the first layout with a non-zero height fire exactly one show or hide
     * callback.
     */
    private var previousUsableHeight: Int = 0
    private var keyboardShowListener: OnKeyboardShowListener? = null
    private var keyboardHideListener: OnKeyboardHideListener? = null

    /**
     * Kept as a single instance so unregister removes the same object that register added.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        possiblyResizeChildOfContent()
    }

    interface OnKeyboardShowListener {
        fun onKeyboardShow()
    }

    interface OnKeyboardHideListener {
        fun onKeyboardHide()
    }

    /**
     * Register the listeners and start listening
     *
     * @param keyboardShowListener the listener to be called when the keyboard shows
     * @param keyboardHideListener the listener to be called when the keyboard hides
     */
    fun registerOnKeyboardVisibilityChangedListener(
            keyboardShowListener: OnKeyboardShowListener,
            keyboardHideListener: OnKeyboardHideListener) {
        this.keyboardShowListener = keyboardShowListener
        this.keyboardHideListener = keyboardHideListener

        // With no childView nothing is registered and no callback ever fires.
        childView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Unregister the listeners and stop listening
     */
    fun unregisterOnKeyboardVisibilityChangedListener() {
        this.keyboardShowListener = null
        this.keyboardHideListener = null

        childView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeight = computeUsableHeight()

        // Layout passes that leave the usable height unchanged fire nothing.
        if (usableHeight != previousUsableHeight) {
            childView?.let {
                val screenHeight = it.rootView.height

                val hiddenHeightDiff = screenHeight - usableHeight
                // The keyboard counts as visible when more than a quarter of the root height is
                // hidden. With a root of 2000, a usable height of 1200 hides 800 > 500 and means
                // show, while 1900 hides 100 and means hide.
                val keyboardVisible = hiddenHeightDiff > screenHeight / 4

                if (keyboardVisible) {
                    keyboardShowListener?.onKeyboardShow()
                } else {
                    keyboardHideListener?.onKeyboardHide()
                }

                previousUsableHeight = usableHeight
            }
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        // With no childView the Rect stays empty and the height is 0.
        this.childView?.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }
}
