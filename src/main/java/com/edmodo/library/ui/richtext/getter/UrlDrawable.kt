/*
 * Acts as the drawable the HTML parser puts in the text. It draws nothing until onImageLoaded
 * gives it an image; from then on it draws that image.
 */
package com.edmodo.library.ui.richtext.getter

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.edmodo.library.ui.richtext.core.callback.IRichTextLoader

/**
 * Stands in the text for an image from the web: empty until the image is loaded, then draws it
 * and takes its size.
 */
open class UrlDrawable(override val source: String) : Drawable(), IRichTextLoader {
    /**
     * Null until loaded, so drawing and the alpha and colour filter settings do nothing before
     * then.
     */
    private var image: Drawable? = null

    override fun onImageLoaded(image: Drawable) {
        // Keeps bounds the caller set, such as those from fitWidth. Otherwise the bounds come from
        // the intrinsic size, floored at 0 for an image that reports -1.
        if (image.bounds.isEmpty) {
            image.setBounds(0, 0, image.intrinsicWidth.coerceAtLeast(0), image.intrinsicHeight.coerceAtLeast(0))
        }
        this.image = image
        // Takes over the image's bounds, so the span that measures this drawable sees the loaded
        // size.
        bounds = image.bounds
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        image?.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        image?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        image?.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
