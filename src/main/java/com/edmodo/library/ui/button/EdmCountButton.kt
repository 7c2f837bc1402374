/*
 * Builds a horizontal button from an inflated icon, label and count badge, set up once from XML
 * attributes and later through its properties and setters. The constructor copies the styled
 * attributes into locals, recycles the TypedArray, pushes the values into the child views, and
 * then replaces the icon and badge layout params. The count and maxCount setters share one
 * formatting rule, so whichever is set last renders the badge text from both values.
 */
package com.edmodo.library.ui.button

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import com.edmodo.library.ui.R
import com.edmodo.library.ui.databinding.EdmCountButtonBinding

/**
 * [EdmCountButton] is a custom button with count.
 * It contains 3 parts, icon, text and count.
 * text is a string of button.
 * icon is optional.
 * count is optional.
 */
class EdmCountButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.Edm_EdmCountButton
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    
    /**
     * Inflated with this layout as parent and declared before init, so the child views exist when
     * init and the setters use them.
     */
    private val binding = EdmCountButtonBinding.inflate(
        LayoutInflater.from(context),
        this
    )
    
    /**
     * Has no backing field: it reads and writes the icon view's visibility, so the value init
     * applies is what the getter reports.
     */
    var iconVisible: Boolean
        get() = binding.ivIcon.isVisible
        set(iconVisible) {
            binding.ivIcon.isVisible = iconVisible
        }
    
    var countVisible: Boolean
        get() = binding.tvCount.isVisible
        set(countVisible) {
            binding.tvCount.isVisible = countVisible
        }
    
    /**
     * Set count of the label.
     */
    var count = 0
        set(value) {
            field = value
            // A count above maxCount is shown through more_than_format with maxCount as its
            // argument, so with the cap at 99 a count of 150 is formatted from 99 while 99 shows
            // "99".
            if (field > maxCount) {
                binding.tvCount.text = context.getString(R.string.more_than_format, maxCount)
            } else {
                binding.tvCount.text = field.toString()
            }
        }
    /**
     * Set maximum count of the label.
     */
    var maxCount = 99
        set(value) {
            field = value
            // Re-renders with the stored count so a new cap takes effect at once: count 150 with
            // the cap raised to 200 switches the badge to "150".
            if (count > field) {
                binding.tvCount.text = context.getString(R.string.more_than_format, field)
            } else {
                binding.tvCount.text = count.toString()
            }
        }
    
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER 
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.EdmCountButton,
            defStyleAttr,
            defStyleRes
        )
        val icon = typedArray.getDrawable(R.styleable.EdmCountButton_icon)
        val iconSpace =
            typedArray.getDimensionPixelSize(R.styleable.EdmCountButton_iconSpace, 0)
        val iconVisible = typedArray.getBoolean(R.styleable.EdmCountButton_iconVisible, true)
        val iconSize = typedArray.getDimensionPixelSize(R.styleable.EdmCountButton_iconSize, 0)
        val text = typedArray.getString(R.styleable.EdmCountButton_android_text)
        // A style of 0 is normal for setTypeface, and an alignment of 0 is
        // View.TEXT_ALIGNMENT_INHERIT.
        val textStyle = typedArray.getInt(R.styleable.EdmCountButton_android_textStyle, 0)
        val textSize =
            typedArray.getDimensionPixelSize(R.styleable.EdmCountButton_android_textSize, 0)
        val textColor = typedArray.getColorStateList(R.styleable.EdmCountButton_android_textColor)
        val textAlignment =
            typedArray.getInt(R.styleable.EdmCountButton_android_textAlignment, 0)
        val count = typedArray.getInt(R.styleable.EdmCountButton_count, 0)
        // These defaults match the property initialisers, so a button with no attributes shows
        // "0".
        val maxCount = typedArray.getInt(R.styleable.EdmCountButton_maxCount, 99)
        val countVisible = typedArray.getBoolean(R.styleable.EdmCountButton_countVisible, true)
        val countTextStyle = typedArray.getInt(R.styleable.EdmCountButton_countTextStyle, 0)
        val countTextSize =
            typedArray.getDimensionPixelSize(R.styleable.EdmCountButton_countTextSize, 0)
        val countTextColor =
            typedArray.getColorStateList(R.styleable.EdmCountButton_countTextColor)
        val countBackground = typedArray.getDrawable(R.styleable.EdmCountButton_countBackground)
        val countSpace =
            typedArray.getDimensionPixelSize(R.styleable.EdmCountButton_countSpace, 0)
        val countSize = typedArray.getDimensionPixelSize(R.styleable.EdmCountButton_countSize, 0)
        typedArray.recycle()
        
        if (icon != null) {
            binding.ivIcon.setImageDrawable(icon)
        }
        binding.ivIcon.isVisible = iconVisible
        if (textColor != null) {
            binding.tvText.setTextColor(textColor)
        }
        // A size of 0 means the attribute was absent and keeps the layout's size; given sizes are
        // in pixels, hence COMPLEX_UNIT_PX.
        if (textSize > 0) {
            binding.tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        }
        binding.tvText.setTypeface(null, textStyle)
        binding.tvText.text = text
        binding.tvText.textAlignment = textAlignment
        binding.tvText.gravity = Gravity.CENTER 
        // With no padding and no font padding, spacing comes only from the icon and count margins
        // set below.
        binding.tvText.setPadding(0, 0, 0, 0)
        binding.tvText.includeFontPadding = false
        if (countTextColor != null) {
            binding.tvCount.setTextColor(countTextColor)
        }
        if (countTextSize > 0) {
            binding.tvCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize.toFloat())
        }
        if (countBackground != null) {
            binding.tvCount.background = countBackground
        }
        binding.tvCount.setTypeface(null, countTextStyle)
        binding.tvCount.isVisible = countVisible
        binding.tvCount.gravity = Gravity.CENTER 
        binding.tvCount.setPadding(0, 0, 0, 0)
        binding.tvCount.includeFontPadding = false
        // Order matters: count is first formatted against the default cap of 99, then maxCount
        // re-renders it, so count 150 with cap 200 ends as "150".
        this.count = count
        this.maxCount = maxCount
        
        // apply size
        val iconLayoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // New LayoutParams replace those from the inflated layout; an iconSize of 0 keeps
        // wrap_content, otherwise the icon is made square.
        if (iconSize > 0) {
            iconLayoutParams.height = iconSize
            iconLayoutParams.width = iconSize
        }
        iconLayoutParams.marginEnd = iconSpace
        binding.ivIcon.layoutParams = iconLayoutParams
        val countLayoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // countSize squares the badge in the same way, and countSpace becomes its start margin.
        if (countSize > 0) {
            countLayoutParams.width = countSize
            countLayoutParams.height = countSize
        }
        countLayoutParams.marginStart = countSpace
        binding.tvCount.layoutParams = countLayoutParams
    }
    
    /**
     * Set icon drawable resource.
     *
     * @param resId The resource identifier of drawable
     */
    fun setIcon(@DrawableRes resId: Int) {
        binding.ivIcon.setImageResource(resId)
    }
    
    /**
     * Set text resource.
     *
     * @param resId The text resource to set the text view to.
     */
    fun setText(@StringRes resId: Int) {
        binding.tvText.setText(resId)
    }
    
    /**
     * Set text string.
     *
     * @param text The text to set the text view to.
     */
    fun setText(text: String?) {
        binding.tvText.text = text
    }
}
