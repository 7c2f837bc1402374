/*
 * Wraps a text view's touch handling and measuring in catches for IndexOutOfBoundsException and
 * logs each one. A failed touch returns false, so the event counts as not handled. A failed
 * measure swaps in the plain string of the text, which drops its spans, and measures once more.
 */
package com.edmodo.app.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import com.edmodo.app.util.ExceptionLogUtil

/**
 * TextView for rich text whose spans can get out of step with the text (a tap or a layout
 * reaching past the end of a span); such a failure is reported and the event dropped instead of
 * crashing the screen.
 */
class CrashFixedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean = try {
        super.onTouchEvent(event)
    } catch (e: IndexOutOfBoundsException) {
        ExceptionLogUtil.log(e)
        false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } catch (e: IndexOutOfBoundsException) {
            ExceptionLogUtil.log(e)
            // Measured without its spans, the text keeps its place in the layout.
            text = text.toString()
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
