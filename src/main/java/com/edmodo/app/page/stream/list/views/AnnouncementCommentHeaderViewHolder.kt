/*
 * View holder for the header row above a comment. It shows whose post was commented on. It reuses
 * AnnouncementReplyViewHolder's binding, then sets the "comment on" label and hides the
 * view-replies text. The background depends on whether the reply has replies. The header layout's
 * own root view gets the padding.
 */
package com.edmodo.app.page.stream.list.views

import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.page.stream.detail.views.ReplyViewHolder

/**
 * ViewHolder for the comment header view. It shows whose post was commented on.
 */
class AnnouncementCommentHeaderViewHolder(
        view: View,
        replyViewHolderListener: ReplyViewHolder.ReplyViewHolderListener?,
        mediaItemViewHolderListener: MediaItemViewHolder.MediaItemViewHolderListener?
) : AnnouncementReplyViewHolder(view, 0, replyViewHolderListener, mediaItemViewHolderListener) {

    private val mCommentOnTextView = view.findViewById<TextView>(R.id.textViewCommentOn)

    init {
        // adjustForType reads mRootView, so it must run after mRootView points at the header root.
        mRootView = view.findViewById(R.id.commentHeaderRootView)
        adjustForType(type)
    }

    override fun setReply(reply: Reply?, isLastItem: Boolean, canEdit: Boolean, hideFeedbackLayout: Boolean) {
        super.setReply(reply, isLastItem, canEdit, hideFeedbackLayout)

        // Set views' content.
        val creator = reply?.creator
        // Without a creator the label is cleared, so a recycled row does not keep the previous
        // name.
        if (creator != null) {
            mCommentOnTextView.text = mCommentOnTextView.context
                    .getString(R.string.comment_on_x_post, creator.formalName)
        } else {
            mCommentOnTextView.text = ""
        }

        // Hide the view-replies TextView
        mViewRepliesTextView?.visibility = View.GONE

        // Adjust top rounded style
        if (reply != null && reply.numReplies > 0) {
            // The header background is used only when the reply has at least one reply below it;
            // otherwise the fully rounded background is used.
            mRootView?.setBackgroundResource(R.drawable.stream_bg_header)
        } else {
            mRootView?.setBackgroundResource(R.drawable.bg_white_rounded_corners_normal)
        }
    }

    override fun adjustForType(type: Int) {
        val resources = mRootView?.context?.resources
        // If the root view or its resources are missing, the spacings fall back to 0, so the
        // padding becomes zero.
        val spacing8 = resources?.getDimensionPixelSize(ReplyViewHolder.DIMEN_SPACING_8) ?: 0
        val spacing16 = resources?.getDimensionPixelSize(ReplyViewHolder.DIMEN_SPACING_16) ?: 0

        mRootView?.setPaddingRelative(spacing8, spacing16, spacing8, spacing16)
    }

    companion object {

        val LAYOUT_ID: Int = R.layout.comment_header_item
    }
}
