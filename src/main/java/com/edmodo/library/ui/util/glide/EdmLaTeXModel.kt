/*
 * Renders a LaTeX string to a Bitmap through JLatexMathDrawable, sized by the drawable's intrinsic
 * size. ImageUtil.glideModel calls createBitmap and hands the result to Glide, so every failure
 * here comes out as null rather than an exception.
 */
package com.edmodo.library.ui.util.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.TextPaint
import androidx.annotation.ColorInt
import ru.noties.jlatexmath.JLatexMathDrawable

/**
 * A LaTeX formula to show as an image, drawn in the paint's size and colour on the background
 * colour.
 */
class EdmLaTeXModel(val latex: String?, val paint: TextPaint, @ColorInt val backgroundColor: Int) {

    /**
     * Draws the formula; null when it is empty or can't be parsed. The LaTeX engine must be set
     * up first (EdmLaTeXSupport.init).
     */
    fun createBitmap(): Bitmap? {
        // A null or blank formula stops before the engine is called.
        if (latex.isNullOrBlank()) {
            return null
        }
        val drawable = try {
            // The formula takes its text size and colour from the paint. The builder throws on
            // LaTeX it can't parse, which the catch turns into null.
            JLatexMathDrawable.builder(latex)
                .textSize(paint.textSize)
                .color(paint.color)
                .background(backgroundColor)
                .build()
        } catch (e: Exception) {
            // Not valid LaTeX: nothing to draw.
            return null
        }
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // Bitmap.createBitmap throws for a zero width or height, so an empty rendering returns
        // null.
        if (width <= 0 || height <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The bounds must match the bitmap before drawing, or the drawable would paint at its
        // default bounds.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}
