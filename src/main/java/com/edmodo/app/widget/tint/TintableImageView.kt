/*
 * Tints an image view's current drawable with a stateful color state list, read from the
 * edmodoTint attribute or given to setColorFilter. Each drawable state change, new tint or new
 * image resource runs updateTintColor, which resolves the color for the current state and applies
 * it with SRC_IN.
 */
package com.edmodo.app.widget.tint

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.edmodo.androidlibrary.R

/**
 * An ImageView that its src image is tintable. We recommend to use this instead of the regular
 * ImageView.
 */
class TintableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private var mTint: ColorStateList? = null

    init {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyle, 0)
        // Stays null when the attribute is absent, which leaves the image untinted.
        mTint = a.getColorStateList(R.styleable.TintableImageView_edmodoTint)
        a.recycle()
    }

    @SuppressLint("RestrictedApi")
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Called without a guard; updateTintColor checks for a stateful tint itself.
        updateTintColor()
    }

    fun setColorFilter(tint: ColorStateList?) {
        mTint = tint
        updateTintColor()
    }

    private fun updateTintColor() {
        if (mTint != null && mTint!!.isStateful) {
            val color = if (mTint != null) mTint!!.getColorForState(drawableState, 0) else 0
            val mutateDrawable = drawable?.mutate()
            mutateDrawable?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
        }
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        // The newly set drawable carries no filter, so the tint is applied again.
        updateTintColor()
    }
}
