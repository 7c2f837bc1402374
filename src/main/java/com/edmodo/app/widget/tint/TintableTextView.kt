/*
 * Tints a text view's compound drawables and its text with one color state list, read from the
 * edmodoTint attribute or passed to setTint. The tint is stored in mTint, and updateTintColor
 * applies it when set and again on each drawable state change, resolving one color for the
 * drawables while the text gets the whole list. A list that is not stateful is never applied, so a
 * plain single color leaves the view untouched.
 */
package com.edmodo.app.widget.tint

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.edmodo.androidlibrary.R

/**
 * A TextView that its drawable and text color is tintable. We recommend to use this instead of
 * the regular TextView. Implementation is pretty simple and similar to [TintableImageView] and
 * [TintableRadioButton]
 */
class TintableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    AppCompatTextView(context, attrs, defStyle) {
    private var mTint: ColorStateList? = null

    init {
        init(context, attrs, defStyle)
    }

    fun setTint(tint: ColorStateList?) {
        mTint = tint
        updateTintColor()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        if (mTint != null && mTint!!.isStateful) {
            updateTintColor()
        }
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.TintableTextView,
            defStyle,
            0
        )
        mTint = a.getColorStateList(R.styleable.TintableTextView_edmodoTint)
        // Recycling returns the TypedArray for reuse, so it must come after the attribute is read.
        a.recycle()
    }

    @SuppressLint("RestrictedApi")
    private fun updateTintColor() {
        if (mTint != null && mTint!!.isStateful) {
            val color = if (mTint != null) mTint!!.getColorForState(drawableState, 0) else 0

            val drawables = compoundDrawables
            for (drawable in drawables) {
                if (drawable != null) {
                    val mutateDrawable = drawable.mutate()
                    mutateDrawable.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
                }
            }
            // The text receives the full list rather than the resolved color, so it keeps
            // following state changes on its own.
            setTextColor(mTint)
        }
    }
}
