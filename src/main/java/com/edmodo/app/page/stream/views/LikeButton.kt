/*
 * Message footer button that shows a like count and switches its text colour and leading icon
 * between liked and unliked states.
 */
package com.edmodo.app.page.stream.views

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R

class LikeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMessageFooterButton(context, attrs, defStyleAttr) {

    fun toggleLikeStatus(likeCount: Int, isLiked: Boolean) {
        // Only a positive count is shown, so a zero or negative count leaves the button with just
        // its icon.
        text = if (likeCount > 0) {
            likeCount.toString()
        } else {
            ""
        }
        if (isLiked) {
            setTextColor(ContextCompat.getColorStateList(context, COLOR_SELECTED))
            // Relative "start" drawable keeps the icon on the leading side in both LTR and RTL
            // layouts; top, end and bottom drawables are cleared.
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.like_button_liked), null, null, null
            )
        } else {
            setTextColor(ContextCompat.getColorStateList(context, COLOR_UNSELECTED))
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.like_button_unliked),
                null, null, null
            )
        }
    }

    /**
     * Default icon is the unliked one, matching the state before toggleLikeStatus is first called.
     */
    override fun getIconResId(): Int {
        return R.drawable.like_button_unliked
    }
}
