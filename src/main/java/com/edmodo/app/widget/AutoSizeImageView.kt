/*
 * Image view that keeps the drawable's aspect ratio when one dimension is wrap_content. onMeasure
 * derives that dimension from the other one and the ratio getter, then passes an exact spec to the
 * superclass. Height wins when both dimensions wrap.
 */
package com.edmodo.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView

class AutoSizeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Once set in onMeasure these flags stay true for the life of the view, even if layoutParams
     * change later.
     */
    private var widthWrapContent = false
    private var heightWrapContent = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec

        if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            widthWrapContent = true
        }
        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            heightWrapContent = true
        }

        if (heightWrapContent) {
            val ratio = ratio
            if (ratio > 0) {
                val width = MeasureSpec.getSize(widthMeasureSpec)
                // Content width is divided by the ratio and padding is added back, rounding to
                // nearest. For example, width 300, no padding and a 200x100 drawable give ratio 2
                // and height 150.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    ((width - paddingLeft - paddingRight) / ratio + paddingTop + paddingBottom + 0.5f).toInt(),
                    MeasureSpec.EXACTLY
                )
            }
        } else if (widthWrapContent) {
            val ratio = ratio
            if (ratio > 0) {
                val height = MeasureSpec.getSize(heightMeasureSpec)
                // For example, height 100, no padding and ratio 2 give width 200.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (0.5f + (height - paddingTop - paddingBottom) * ratio).toInt(),
                    MeasureSpec.EXACTLY
                )
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private val ratio: Float
        get() {
            // Width over height of the drawable's intrinsic size, or 0 with no drawable or a zero
            // dimension, which makes onMeasure leave both specs untouched.
            val drawable = drawable
            if (drawable != null) {
                val intrinsicWidth = drawable.intrinsicWidth
                val intrinsicHeight = drawable.intrinsicHeight
                if (intrinsicWidth != 0 && intrinsicHeight != 0) {
                    return intrinsicWidth.toFloat() / intrinsicHeight.toFloat()
                }
            }
            return 0f
        }
}
