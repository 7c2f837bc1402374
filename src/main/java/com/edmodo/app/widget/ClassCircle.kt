/*
 * A tappable coloured circle with a check-mark overlay, used to pick a class colour. The colour
 * resource comes from the class_color attribute, defaulting to core_blue, and tints the circle. A
 * tap calls beforeClassColorSelected, shows the check, then reports the colour's name and hex
 * string. This view never hides its own check on tap; unchecking other circles is left to callers
 * through removeCheck.
 */
package com.edmodo.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.app.util.ClassColorUtil
import com.edmodo.library.ui.util.UiUtil

class ClassCircle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    //
    // Members
    //

    private var mCircleCheckImageView: ImageView? = null
    private var mListener: ClassCircleListener? = null

    init {
        // Inflating into this layout attaches the children, so the findViewById calls below can
        // find them.
        View.inflate(context, R.layout.class_circle, this)
        val circleImageView = findViewById<ImageView>(R.id.imageViewCircle)
        mCircleCheckImageView = findViewById<ImageView>(R.id.imageViewCircleCheck)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClassCircle)
        // This holds a colour resource id, not a colour int; ContextCompat.getColor resolves it
        // for the tint.
        val color = typedArray.getResourceId(R.styleable.ClassCircle_class_color, R.color.core_blue)

        circleImageView.setColorFilter(ContextCompat.getColor(context, color))

        circleImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Called before the check appears, so a listener that clears checks across all
                // circles runs before this one is shown and does not hide it.
                mListener?.beforeClassColorSelected()

                mCircleCheckImageView?.visibility = View.VISIBLE

                val colorName = ClassColorUtil.getColorName(color)
                val hexColor = UiUtil.getHexColor(context, color)

                mListener?.afterClassColorSelected(colorName, hexColor)
            }
        })

        // The colour id was already copied into a local Int, so the click listener does not need
        // the recycled array.
        typedArray.recycle()
    }
    //
    // Public & Protected Methods
    //

    fun setListener(listener: ClassCircleListener?) {
        this.mListener = listener
    }

    fun removeCheck() {
        mCircleCheckImageView?.visibility = GONE
    }

    fun checkCircle() {
        mCircleCheckImageView?.visibility = View.VISIBLE
    }

    //
    // Interfaces & Enums
    //

    interface ClassCircleListener {

        fun beforeClassColorSelected()

        fun afterClassColorSelected(colorName: String?, hexColor: String?)

    }
}
