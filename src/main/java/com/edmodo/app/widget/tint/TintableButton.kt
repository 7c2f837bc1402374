/*
 * Tints a button's compound drawables and text with one color state list, read from the edmodoTint
 * attribute of the TintableTextView styleable or passed to setColorFilter. updateTintColor applies
 * it when set and again on every drawable state change, so each pressed, enabled or focused state
 * gets its own color. A list that is not stateful is never applied.
 */
package com.edmodo.app.widget.tint

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.edmodo.androidlibrary.R

/**
 * A button that its compound drawables and text color are tintable. We recommend to use this
 * instead of the regular Button. Implementation is pretty simple and similar to [TintableImageView]
 * and [TintableRadioButton]
 */
class TintableButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    AppCompatButton(context, attrs, defStyle) {
    /**
     * Declared above the init block so its null initializer runs first and the value read from
     * attributes is kept.
     */
    private var mTint: ColorStateList? = null

    init {
        init(context, attrs, defStyle)
    }

    fun setColorFilter(tint: ColorStateList?) {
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
        a.recycle()
    }

    @SuppressLint("RestrictedApi")
    private fun updateTintColor() {
        if (mTint != null && mTint!!.isStateful) {
            val color = if (mTint != null) mTint!!.getColorForState(drawableState, 0) else 0
            val drawables = compoundDrawables
            for (drawable in drawables) {
                if (drawable != null) {
                    // Mutating keeps the SRC_IN filter off other views that share this drawable's
                    // state.
                    val mutateDrawable = drawable.mutate()
                    mutateDrawable.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
                }
            }
            // The whole list is passed so the text resolves its own color for each state.
            setTextColor(mTint)
        }
    }
}
