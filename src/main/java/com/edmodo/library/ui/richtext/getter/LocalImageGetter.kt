/*
 * Resolves an HTML image source to a drawable resource of this app with the same name.
 */
package com.edmodo.library.ui.richtext.getter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import androidx.core.content.ContextCompat

/**
 * Gives the HTML parser the app's own drawables: an image's source is the drawable's name.
 */
class LocalImageGetter(private val context: Context) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable? {
        // A null source gives no image.
        val resId = context.resources.getIdentifier(source ?: return null, "drawable", context.packageName)
        // getIdentifier returns 0 when no drawable has that name.
        if (resId == 0) {
            return null
        }
        // Bounds are set to the intrinsic size so the parser's image span has a width and height
        // to lay out.
        return ContextCompat.getDrawable(context, resId)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
    }
}
