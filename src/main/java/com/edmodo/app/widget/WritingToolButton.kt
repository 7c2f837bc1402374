/*
 * Tool button whose icon follows its selected state: the selected drawable while selected and the
 * default drawable otherwise. Both drawables come from the WritingToolButton styled attributes.
 */
package com.edmodo.app.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.edmodo.androidlibrary.R
import com.edmodo.app.page.stream.composer.view.SketchpadToolPanelButton

open class WritingToolButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SketchpadToolPanelButton(context, attrs, defStyleAttr) {
    private var mDefaultImageDrawable: Drawable? = null
    var selectedImageDrawable: Drawable? = null
        private set

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        mIconView?.setImageDrawable(if (selected) selectedImageDrawable else mDefaultImageDrawable)
    }

    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        super.init(context, attrs, defStyleAttr)
        val array = context.obtainStyledAttributes(attrs, R.styleable.WritingToolButton, defStyleAttr, 0)
        mDefaultImageDrawable = array.getDrawable(R.styleable.WritingToolButton_default_icon)
        selectedImageDrawable = array.getDrawable(R.styleable.WritingToolButton_selected_icon)
        // This is assigned only after both drawables are loaded, because it goes through the
        // setSelected override, which swaps the icon. With no attribute set, the button starts
        // unselected and shows the default icon.
        isSelected = array.getBoolean(R.styleable.WritingToolButton_selected_by_default, false)
        array.recycle()
    }
}
