package com.edmodo.app.page.stream.views

import android.content.Context
import android.util.AttributeSet

import com.edmodo.androidlibrary.R

/**
 * Comment button.
 */
class CommentButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle) :
    BaseMessageFooterButton(context, attrs, defStyleAttr) {

    /**
     * The drawable the base footer button shows for this button.
     */
    override fun getIconResId(): Int = R.drawable.comment_button

    /**
     * Set the comment count.
     *
     * @param count The number of comments a given message has.
     */
    fun setCommentCount(count: Int) {
        // A count of zero or less shows no number rather than "0".
        text = if (count > 0) count.toString()
        else ""
    }
}
