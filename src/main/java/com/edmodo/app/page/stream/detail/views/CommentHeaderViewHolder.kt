/*
 * Header row of the comment section, reusing the reply holder's binding and adding a line naming
 * the post's author. Padding and background are set by this holder, and the view-replies link is
 * always hidden.
 */
package com.edmodo.app.page.stream.detail.views

import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Reply

/**
 * Holder for the header item of the comment section.
 */
class CommentHeaderViewHolder(
        view: View,
        replyViewHolderListener: ReplyViewHolder.ReplyViewHolderListener?,
        mediaListener: MediaItemViewHolder.MediaItemViewHolderListener?
) : ReplyViewHolder(
        view,
        0,
        replyViewHolderListener,
        mediaListener
) {
    private val mCommentOnTextView = view.findViewById<TextView>(R.id.textViewCommentOn)

    init {
        // mRootView must be set before adjustForType runs, or the padding would not reach the
        // header's root.
        mRootView = view.findViewById(R.id.commentHeaderRootView)
        adjustForType(type)
    }

    /**
     * Left and right share one spacing value and top and bottom another, whatever type is passed.
     */
    override fun adjustForType(type: Int) {
        // Only the padding is adjusted, regardless of type
        mRootView?.let { view ->
            val r = view.context.resources
            val padLeft = r.getDimensionPixelSize(DIMEN_SPACING_8)
            val padTop = r.getDimensionPixelSize(DIMEN_SPACING_16)
            val padRight = r.getDimensionPixelSize(DIMEN_SPACING_8)
            val padBottom = r.getDimensionPixelSize(DIMEN_SPACING_16)
            view.setPaddingRelative(padLeft, padTop, padRight, padBottom)
        }
    }

    /**
     * The base holder binds the reply first, so the changes below override what it set.
     */
    override fun setReply(reply: Reply?, isLastItem: Boolean, canEdit: Boolean, hideFeedbackLayout: Boolean) {
        super.setReply(reply, isLastItem, canEdit, hideFeedbackLayout)

        val user = reply?.creator
        if (user != null) {
            mCommentOnTextView?.let { textView ->
                textView.text = textView.context?.getString(R.string.comment_on_x_post, user.formalName)
            }
        } else {
            // Clears the line so text from an earlier reply bound to this holder does not remain.
            mCommentOnTextView?.text = ""
        }

        mViewRepliesTextView?.let {
            it.visibility = View.GONE
        }

        // A reply with replies below it gets the header background; otherwise, and for a null
        // reply, it gets the plain rounded card.
        if (reply != null && reply.numReplies > 0) {
            mRootView?.setBackgroundResource(R.drawable.stream_bg_header)
        } else {
            mRootView?.setBackgroundResource(R.drawable.bg_white_rounded_corners_normal)
        }
    }

    companion object {
        val LAYOUT_ID = R.layout.comment_header_item
    }

}
