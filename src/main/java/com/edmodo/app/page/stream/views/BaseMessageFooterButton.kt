/*
 * A text view set up as a footer button: vertically centred, grey state-list text colour, and the
 * subclass's icon at its start edge. The init block calls getIconResId while the superclass is
 * being built, before any subclass fields are set. So an override must not depend on those fields.
 */
package com.edmodo.app.page.stream.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R

/**
 * A button of a post's footer (like, comment, share, add to plan): an icon with an optional count
 * beside it. Subclasses give the icon.
 */
abstract class BaseMessageFooterButton(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(ContextCompat.getColorStateList(context, COLOR_UNSELECTED))
        // The icon is placed relatively, so it sits on the right in right-to-left layouts.
        setCompoundDrawablesRelativeWithIntrinsicBounds(getIconResId(), 0, 0, 0)
    }

    /** The icon shown at the start of the button. */
    protected abstract fun getIconResId(): Int

    companion object {
        /** Text colours (state lists) of a selected (for example liked) and an unselected button. */
        val COLOR_SELECTED = R.color.blue_text_selector

        val COLOR_UNSELECTED = R.color.tint_gray_selector
    }
}
