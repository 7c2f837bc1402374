/*
 * The link between an image placeholder in the text and the code that loads its image.
 */
package com.edmodo.library.ui.richtext.core.callback

import android.graphics.drawable.Drawable

/**
 * An image of a rich text still to be loaded: where it comes from, and where the loaded image
 * goes.
 */
interface IRichTextLoader {
    /**
     * Where the image comes from, as written in the HTML.
     */
    val source: String

    /**
     * Shows the loaded image, at the image's bounds if it has any, else at its own size.
     */
    fun onImageLoaded(image: Drawable)
}
