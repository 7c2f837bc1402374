/*
 * Tints menu item titles and icons, and dims the icons of disabled items.
 */
package com.edmodo.app.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Looks of toolbar menu items.
 */
object MenuUtil {

    /** Alpha of the icon of a disabled item. */
    private const val DISABLED_ALPHA = 128

    private const val ENABLED_ALPHA = 255

    /** Colours the title and the icon of [item]. */
    @JvmStatic
    fun setMenuItemColor(item: MenuItem?, color: Int) {
        item ?: return
        item.title?.let { title ->
            item.title = SpannableString(title.toString()).apply {
                // The span covers the whole title, which is rebuilt from its plain text, so any
                // earlier spans are replaced.
                setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        // mutate() keeps the tint from reaching other drawables that share this icon's state.
        item.icon?.let { icon ->
            item.icon = DrawableCompat.wrap(icon.mutate()).also { DrawableCompat.setTint(it, color) }
        }
    }

    /** Enables or disables [item], greying out its icon while it is disabled. */
    @JvmStatic
    fun toggleMenuItemEnabled(item: MenuItem?, enabled: Boolean) {
        item ?: return
        item.isEnabled = enabled
        // Also mutated, so the alpha changes only this item's icon.
        item.icon?.mutate()?.alpha = if (enabled) ENABLED_ALPHA else DISABLED_ALPHA
    }
}
