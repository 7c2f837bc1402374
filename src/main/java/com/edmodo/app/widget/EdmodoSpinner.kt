/*
 * Reports an open on each click and a close on the first time the window regains focus after that.
 * The openInitiated flag links the two.
 */
package com.edmodo.app.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

/**
 * Spinner that tells when its dropdown opens and closes. The dropdown is opened by a click; it
 * has closed when the spinner's window gets the focus back.
 */
class EdmodoSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSpinner(context, attrs) {

    interface OnSpinnerEventsListener {
        fun onSpinnerOpened()
        fun onSpinnerClosed()
    }

    private var listener: OnSpinnerEventsListener? = null

    private var openInitiated = false

    fun setSpinnerEventsListener(listener: OnSpinnerEventsListener?) {
        this.listener = listener
    }

    override fun performClick(): Boolean {
        openInitiated = true
        listener?.onSpinnerOpened()
        // The open is reported before the superclass shows the dropdown, even if the dropdown then
        // does not open.
        return super.performClick()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // The flag makes a focus return count only after a click, so focus changes with no
        // dropdown opened report nothing.
        if (openInitiated && hasWindowFocus) {
            openInitiated = false
            listener?.onSpinnerClosed()
        }
    }
}
