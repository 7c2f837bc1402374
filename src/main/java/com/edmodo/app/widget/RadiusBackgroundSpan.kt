/*
 * Draws a span of text as a coloured, rounded label. getSize reserves room for the text plus the
 * padding, and draw paints the box and then the text inside that room.
 */
package com.edmodo.app.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * Draws its text as a label: in [textColor] on a rounded box of [backgroundColor] with corner
 * radius [radius] (pixels), padded by that radius on both sides.
 */
class RadiusBackgroundSpan(
    private val radius: Int,
    private val backgroundColor: Int,
    private val textColor: Int
) : ReplacementSpan() {

    /**
     * The width is the text's measured width plus the radius on each side, truncated to whole
     * pixels: 40.6 px of text with radius 8 gives 56. The font metrics are left untouched, so the
     * line height stays that of the surrounding text.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        (paint.measureText(text, start, end) + 2 * radius).toInt()

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val width = paint.measureText(text, start, end) + 2 * radius
        // The paint is shared with the rest of the text layout, so its colour is saved here and
        // restored at the end; otherwise the text after the span would be drawn in this span's
        // colour.
        val textColorBefore = paint.color
        paint.color = backgroundColor
        // The box fills the whole line height, from top to bottom, and is exactly as wide as
        // getSize reported.
        canvas.drawRoundRect(RectF(x, top.toFloat(), x + width, bottom.toFloat()), radius.toFloat(), radius.toFloat(), paint)
        paint.color = textColor
        // The text starts one radius in from the box's left edge and sits on the line's baseline
        // y; null text draws nothing.
        canvas.drawText(text ?: "", start, end, x + radius, y.toFloat(), paint)
        paint.color = textColorBefore
    }
}
