package com.edmodo.app.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat

import com.edmodo.androidlibrary.R

/**
 * This CheckBox class is display only. User cannot click it directly. It is useful for some checked
 * status displayed but the value cannot be changed after created.
 */
class EdmodoCheckBox @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : AppCompatCheckBox(context, attrs, defStyle) {

    /**
     * Not clickable or focusable, so the checked state only changes through code, never by touch
     * or keyboard.
     */
    private fun init() {
        setButtonDrawable(DRAWABLE_BUTTON)
        CompoundButtonCompat.setButtonTintList(
                this, ContextCompat.getColorStateList(context, TINT_LIST))
        isClickable = false
        isFocusable = false
    }

    /**
     * Runs after the superclass constructor, so the custom button drawable and tint replace any
     * set by theme or attributes.
     */
    init {
        init()
    }

    companion object {
        private val DRAWABLE_BUTTON = R.drawable.ic_check_circle_white_24dp
        private val TINT_LIST = R.color.tint_transparent_highlightblue_selector
    }
}
