/*
 * Builds a TextView from the text attributes of the ProgressButton styleable, with Button_Blue as
 * the default style resource, and exposes it to the ProgressButton base class through the
 * overridden view property. onInitView reads every attribute first, recycles the typed array, then
 * creates the TextView and gives it wrap_content RelativeLayout parameters with one positioning
 * rule. The public setters forward to that TextView and do nothing while it is still null. On
 * attach and on each configuration change the layout direction is checked again, so an RTL
 * wrap_content button keeps an LTR layout with RTL text.
 */
package com.edmodo.app.widget

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.edmodo.androidlibrary.R

class ProgressTextButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ProgressButton(context, attrs, defStyle) {

    /**
     * Null until onInitView runs, which is why every accessor below uses a safe call.
     */
    private var mTextView: TextView? = null

    override val view: View?
        get() = mTextView

    /**
     * Before the TextView exists the getter returns the string "null", because toString on a null
     * CharSequence gives that text.
     */
    var text: String
        get() = mTextView?.text.toString()
        set(text) {
            mTextView?.text = text
        }

    override fun onInitView(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // Attributes are read in this order: the layout's attrs, then the defStyle attribute, then
        // the Button_Blue style resource.
        val array = context.obtainStyledAttributes(
            attrs, R.styleable.ProgressButton,
            defStyle, R.style.Button_Blue
        )
        val text = array.getString(R.styleable.ProgressButton_android_text)
        val color = array.getColorStateList(R.styleable.ProgressButton_android_textColor)
        // The fallback 15 is in raw pixels, not sp, because getDimensionPixelSize returns its
        // default unchanged.
        val textSize = array.getDimensionPixelSize(R.styleable.ProgressButton_android_textSize, 15)
        val textAllCaps = array.getBoolean(R.styleable.ProgressButton_android_textAllCaps, false)
        // A value of -1 is passed straight to Typeface.create when no textStyle is set.
        val textStyle = array.getInt(R.styleable.ProgressButton_android_textStyle, -1)
        // A result of 0 means no drawableStart or drawablePadding was given; the checks below skip
        // those setters.
        val drawable = array.getResourceId(R.styleable.ProgressButton_android_drawableStart, 0)
        val padding = array.getDimensionPixelOffset(R.styleable.ProgressButton_android_drawablePadding, 0)

        // Any RelativeLayout verb can be supplied; CENTER_IN_PARENT is used when relativeRule is
        // absent.
        val rule = array.getInteger(R.styleable.ProgressButton_relativeRule, RelativeLayout.CENTER_IN_PARENT)

        // Every value has already been copied out, so recycling here is safe to reorder only if no
        // read comes after it.
        array.recycle()

        mTextView = TextView(context)
        mTextView!!.text = text
        mTextView!!.isAllCaps = textAllCaps
        mTextView!!.typeface = Typeface.create(Typeface.DEFAULT, textStyle)
        if (mTextView!!.gravity != Gravity.NO_GRAVITY) {
            mTextView!!.gravity = mTextView!!.gravity
        }
        if (padding != 0) {
            mTextView!!.compoundDrawablePadding = padding
        }
        mTextView!!.setTextColor(color)
        // The size is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a second
        // time.
        mTextView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        if (drawable != 0) {
            mTextView!!.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)
        }
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        params.addRule(rule)

        mTextView!!.layoutParams = params
    }

    /**
     * Overload taking a string resource id, next to the String text property.
     */
    fun setText(textResId: Int) {
        mTextView?.setText(textResId)
    }

    fun setTextColor(colorStateList: ColorStateList?) {
        mTextView?.setTextColor(colorStateList)
    }

    fun setCompoundDrawablesRelativeWithIntrinsicBounds(start: Int, top: Int, end: Int, bottom: Int) {
        mTextView?.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
    }

    /**
     * In RTL locales a wrap_content button is laid out left-to-right while its text stays right-to-left.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the direction rule when the locale or layout direction changes at runtime.
        resetLayoutDirection(newConfig)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val configuration = context.resources.configuration
        // Checks against the current configuration once the button has layout params from its
        // parent.
        resetLayoutDirection(configuration)
    }

    /**
     * Only an RTL configuration with width wrap_content changes anything; otherwise both
     * directions stay as they are.
     */
    private fun resetLayoutDirection(configuration: Configuration) {
        if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            val params = layoutParams
            if (params != null && params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                layoutDirection = View.LAYOUT_DIRECTION_LTR
                mTextView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
            }
        }
    }


}
