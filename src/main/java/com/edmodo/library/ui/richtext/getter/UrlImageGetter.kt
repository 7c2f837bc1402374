/*
 * Gives the HTML parser a placeholder for each image and asks the callback to load it.
 */
package com.edmodo.library.ui.richtext.getter

import android.graphics.drawable.Drawable
import android.text.Html
import com.edmodo.library.ui.richtext.core.callback.IRichTextLoader

/**
 * Gives the HTML parser a stand-in for each image ([LaTeXDrawable] for a formula, else
 * [UrlDrawable]) and asks the callback to load it.
 */
class UrlImageGetter(private val callback: Callback) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        // A null source becomes an empty string, and so an ordinary web placeholder.
        val src = source ?: ""
        val drawable = if (src.startsWith(LaTeXDrawable.SCHEME)) LaTeXDrawable(src) else UrlDrawable(src)
        // Loading is requested before the placeholder is returned, so it fills in whenever the
        // image arrives.
        callback.loadImage(drawable)
        return drawable
    }

    interface Callback {
        fun loadImage(loader: IRichTextLoader)
    }
}
