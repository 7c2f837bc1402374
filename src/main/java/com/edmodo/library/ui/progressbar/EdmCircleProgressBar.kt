/*
 * Draws a circular progress ring. A setter stores the value and calls invalidate, and onDraw reads
 * the stored state on the next frame. The indeterminate arc has no stored angle: its position
 * comes from the uptime clock, and it redraws itself every animation frame.
 */
package com.edmodo.library.ui.progressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

/**
 * Round progress indicator: a ring filled clockwise from the top by the progress (0 to 100), or
 * a turning arc while the progress is unknown.
 */
class EdmCircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Stroke width in pixels, 3 dp scaled by the screen density.
     */
    private val strokeWidth = 3 * resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@EdmCircleProgressBar.strokeWidth
        color = TRACK_COLOR
    }
    /**
     * Copied from trackPaint, so it keeps the stroke style and width and only changes colour.
     */
    private val progressPaint = Paint(trackPaint).apply { color = PROGRESS_COLOR }
    private val bounds = RectF()

    private var progress = 0
    private var indeterminate = false

    fun setProgress(progress: Int) {
        // Clamped, so 150 draws a full ring and -5 draws none.
        this.progress = progress.coerceIn(0, MAX)
        invalidate()
    }

    fun setIndeterminate(indeterminate: Boolean) {
        this.indeterminate = indeterminate
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A stroke straddles its path, so the oval is pulled in by half the stroke to keep the
        // ring inside the padding.
        val inset = strokeWidth / 2
        bounds.set(
            paddingLeft + inset, paddingTop + inset,
            width - paddingRight - inset, height - paddingBottom - inset
        )
        canvas.drawOval(bounds, trackPaint)
        if (indeterminate) {
            // One turn per TURN_MILLIS. Example: uptime 12250 ms leaves 250, and 250 * 360 / 1000
            // = 90, minus 90 gives 0, so the arc starts at three o'clock. The -90 puts angle 0 of
            // the clock at the top.
            val start = (SystemClock.uptimeMillis() % TURN_MILLIS) * 360f / TURN_MILLIS - 90
            canvas.drawArc(bounds, start, 90f, false, progressPaint)
            // Asks for another frame, so the arc keeps turning for as long as indeterminate stays
            // true.
            postInvalidateOnAnimation()
        } else {
            // Sweep from the top in proportion to progress. Example: 25 gives 360 * 25 / 100 = 90
            // degrees, a quarter ring.
            canvas.drawArc(bounds, -90f, 360f * progress / MAX, false, progressPaint)
        }
    }

    private companion object {
        const val MAX = 100
        const val TURN_MILLIS = 1000L
        const val TRACK_COLOR = 0x40000000
        const val PROGRESS_COLOR = 0xFF2B8ACB.toInt()
    }
}
