/*
 * Draws the 26 letters A to Z in equal bands down the view and reports which letter a finger is
 * over. onDraw and dispatchTouchEvent share the choose index: the touch handler maps the y
 * coordinate to a band, stores it and invalidates, and onDraw paints that band in the selected
 * color with fake bold. While dragging, the optional textDialog shows the current letter and the
 * listener is told on each change. Lifting or cancelling clears the selection and hides the
 * dialog.
 */
package com.edmodo.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.library.ui.util.UiUtil

class SlideBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Called only when the touched letter differs from the previous one, not on every move.
     */
    private var onTouchingLetterChangedListener: OnTouchingLetterChangedListener? = null
    /**
     * A TextView supplied from outside that shows the current letter while a finger is down.
     */
    var textDialog: TextView? = null

    private var unselectedColor = DEFAULT_UNSELECTED_FONT_COLOR
    private var selectedColor = DEFAULT_SELECTED_FONT_COLOR

    // paint for drawing
    private val paint by lazy { Paint() }
    // index of the touched letter, -1 when none
    private var choose = -1

    /**
     * Without attrs the two default colors stay in effect.
     */
    init {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.SlideBar, defStyle, 0)
            unselectedColor = array.getColor(R.styleable.SlideBar_unselected_color,
                    DEFAULT_UNSELECTED_FONT_COLOR)
            selectedColor = array.getColor(R.styleable.SlideBar_selected_color,
                    DEFAULT_SELECTED_FONT_COLOR)
            array.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val height = height
        val width = width
        // Integer division: a height of 520 gives bands of 20 px; any remainder is left blank at
        // the bottom.
        val singleHeight = height / letters.size

        for (i in letters.indices) {
            // Color, typeface, antialias and size are set again each pass because paint.reset
            // below clears them.
            paint.color = unselectedColor
            paint.typeface = Typeface.DEFAULT_BOLD
            paint.isAntiAlias = true
            paint.textSize = UiUtil.convertSpToPx(context, 10f).toFloat()
            if (i == choose) {
                paint.color = selectedColor
                paint.isFakeBoldText = true
            }
            // Centers each letter horizontally by subtracting half its measured width from the
            // view's center.
            val xPos = width / 2f - paint.measureText(letters[i]) / 2
            // The baseline sits at the bottom of band i, so with 20 px bands "A" is drawn at y=20
            // and "Z" at y=520.
            canvas.drawText(letters[i], xPos, (i + 1f) * singleHeight, paint)
            // Resetting keeps the selected color and fake bold from carrying over to the next
            // letter.
            paint.reset()
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val touchY = event.y
        val oldChoose = choose
        val listener = onTouchingLetterChangedListener
        // Scales y to a band index, for example y=130 with height 520 gives 130/520*26 = 6.5,
        // truncated to 6, which is "G".
        val newChoose = (touchY / height * letters.size).toInt()

        when (action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Release or cancel restores a transparent background and clears choose to -1 so
                // no letter is highlighted.
                background = ColorDrawable(Color.TRANSPARENT)
                choose = -1
                invalidate()
                textDialog?.visibility = View.INVISIBLE
            }
            else -> if (oldChoose != newChoose && newChoose >= 0 && newChoose < letters.size) {
                // Reached only for a new index inside 0..25, so repeated moves within one band do
                // nothing.
                val s = letters[newChoose]
                listener?.onTouchingLetterChanged(s)
                textDialog?.text = s
                textDialog?.visibility = View.VISIBLE
                choose = newChoose
                invalidate()
            }
        }
        // Every event is consumed, which keeps move and up events coming to this view after the
        // down.
        return true
    }

    fun setOnTouchingLetterChangedListener(listener: OnTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = listener
    }

    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(letter: String)
    }

    companion object {
        /**
         * Shared by all instances; its size sets both the band count and the valid index range.
         */
        val letters = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
                "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")

        private val DEFAULT_UNSELECTED_FONT_COLOR = Color.parseColor("#0055FF")
        private val DEFAULT_SELECTED_FONT_COLOR = Color.parseColor("#1A237E")
    }
}
