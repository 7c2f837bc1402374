/*
 * Measures and draws an image inside a line of text. getSize reports the image's width and widens
 * the line's font metrics so the image fits, and draw offsets the image vertically by the same
 * rule, so both must agree on the alignment.
 */
package com.edmodo.library.ui.richtext.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan

/**
 * An image in a line of text, set on the line's bottom, on the text's baseline, or centred on
 * the text; a line grows to fit a taller centred image.
 */
class AlignImageSpan(drawable: Drawable, source: String, @ImageAlign private val align: Int) :
    ImageSpan(drawable, source) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // The drawable's current bounds give the size, so they must be set before layout.
        val rect = drawable.bounds
        if (fm != null) {
            val font = paint.fontMetricsInt
            if (align == ALIGN_CENTER) {
                // The centre of the text, in the same coordinates as ascent (negative above the
                // baseline).
                val center = (font.descent + font.ascent) / 2
                // Example: ascent -28, descent 8 and a 60-pixel image give a centre of -10, an
                // ascent of min(-28, -40) = -40 and a descent of max(8, 20) = 20, so the line
                // grows by 12 pixels above and below.
                fm.ascent = minOf(font.ascent, center - rect.height() / 2)
                fm.descent = maxOf(font.descent, center + rect.height() - rect.height() / 2)
            } else {
                // The image's bottom sits on the baseline (0) or on the descent, and the ascent
                // grows to fit the image above that.
                fm.ascent = minOf(font.ascent, (if (align == ALIGN_BASELINE) 0 else font.descent) - rect.bottom)
                fm.descent = font.descent
            }
            // Top and bottom match ascent and descent so the line has no extra space beyond them.
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }
        // The image's right edge is used as its width in the line.
        return rect.right
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val image = drawable
        val font = paint.fontMetricsInt
        val translateY = when (align) {
            // Centre alignment uses the same centre as getSize, measured from the baseline y.
            ALIGN_CENTER -> y + (font.descent + font.ascent) / 2 - image.bounds.height() / 2
            ALIGN_BASELINE -> y - image.bounds.bottom
            else -> bottom - image.bounds.bottom
        }
        // save and restore undo the translation, so later spans draw where they expect.
        canvas.save()
        canvas.translate(x, translateY.toFloat())
        image.draw(canvas)
        canvas.restore()
    }

    companion object {
        const val ALIGN_BASELINE = DynamicDrawableSpan.ALIGN_BASELINE
        const val ALIGN_CENTER = 2
    }
}
