/*
 * Tints a radio button's compound drawables with a color state list from the edmodoTint attribute
 * of its styleable or from setTint, leaving the text color unchanged. updateTintColor applies the
 * color matching the current drawable state, and drawableStateChanged repeats it whenever that
 * state, such as checked or pressed, changes. A list that is not stateful is ignored.
 */
package com.edmodo.app.widget.tint

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import com.edmodo.androidlibrary.R

class TintableRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    AppCompatRadioButton(context, attrs, defStyle) {

    private var mTint: ColorStateList? = null

    init {
        init(context, attrs, defStyle)
    }

    fun setTint(tint: ColorStateList?) {
        mTint = tint
        updateTintColor()
    }

    @SuppressLint("RestrictedApi")
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        if (mTint != null && mTint!!.isStateful) {
            updateTintColor()
        }
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.TintableRadioButton,
            defStyle,
            0
        )
        mTint = a.getColorStateList(R.styleable.TintableRadioButton_edmodoTint)
        a.recycle()
    }

    private fun updateTintColor() {
        if (mTint != null && mTint!!.isStateful) {
            // With a tint of red when checked and grey by default, a checked button resolves red;
            // 0 is used only when no state matches.
            val color = if (mTint != null) mTint!!.getColorForState(drawableState, 0) else 0

            val drawables = compoundDrawables
            for (drawable in drawables) {
                if (drawable != null) {
                    // SRC_IN keeps each drawable's shape and alpha but replaces its colors; mutate
                    // stops the change reaching shared copies.
                    val mutateDrawable = drawable.mutate()
                    mutateDrawable.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
                }
            }
        }
    }
}
