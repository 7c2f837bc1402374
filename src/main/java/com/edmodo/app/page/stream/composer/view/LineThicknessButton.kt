/*
 * A writing tool button that reads a line thickness dimension resource id from its XML attributes
 * and exposes it read-only.
 */
package com.edmodo.app.page.stream.composer.view

import android.content.Context
import android.util.AttributeSet
import com.edmodo.androidlibrary.R
import com.edmodo.app.widget.WritingToolButton

class LineThicknessButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WritingToolButton(
    context,
    attrs,
    defStyleAttr
) {
    var lineThicknessDimenResId = 0
        private set

    override fun init(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) {
        super.init(context, attrs, defStyleAttr)

        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.LineThicknessButton
        )

        // When the attribute is absent, this falls back to the normal thickness dimen. The value
        // is a resource id, not a pixel size.
        lineThicknessDimenResId = typedArray.getResourceId(
            R.styleable.LineThicknessButton_line_thickness,
            R.dimen.sketchpad_line_thickness_normal
        )

        // The typed array is recycled once the id has been read.
        typedArray.recycle()
    }
}
