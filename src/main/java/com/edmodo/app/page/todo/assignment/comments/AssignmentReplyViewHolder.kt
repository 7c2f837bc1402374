/*
 * Adapts the shared reply row to the assignment comment list. It inflates its own layout and
 * passes a fixed type of 0 to the base holder. It then shrinks the avatar, hides the comment
 * button and sets tighter padding. After the base holder binds a reply, it rewrites the timestamp
 * to show only the time of day.
 */
package com.edmodo.app.page.todo.assignment.comments

import android.view.View
import android.view.ViewGroup
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.page.stream.detail.views.ReplyViewHolder
import com.edmodo.app.util.DateUtil
import com.edmodo.library.core.kotlin.inflate

class AssignmentReplyViewHolder(
    parent: ViewGroup,
    replyViewHolderListener: ReplyViewHolder.ReplyViewHolderListener?,
    mediaItemViewHolderListener: MediaItemViewHolder.MediaItemViewHolderListener?
) : ReplyViewHolder(parent.inflate(R.layout.assignment_reply_item), 0, replyViewHolderListener, mediaItemViewHolderListener) {
    /**
     * Runs once the base constructor has finished, so these layout changes are applied on top of
     * whatever the base holder set up.
     */
    init {
        adjustForType(type)
    }

    /**
     * super.setReply must run first; otherwise the base holder's timestamp would overwrite this
     * hour-and-minute text.
     */
    override fun setReply(reply: Reply?, isLastItem: Boolean, canEdit: Boolean, hideFeedbackLayout: Boolean) {
        super.setReply(reply, isLastItem, canEdit, hideFeedbackLayout)
        mTimestampTextView?.setText(DateUtil.getDateByFormat(reply?.creationDate, "h:mm a"))
    }

    /**
     * The type argument is ignored. The avatar width and height both take the guide_image_32 size,
     * and the side and top/bottom padding come from separate spacing dimensions.
     */
    override fun adjustForType(type: Int) {
        val resources = itemView.resources
        val padSide = resources.getDimensionPixelSize(R.dimen.guide_spacing_12)
        val padTopBottom = resources.getDimensionPixelSize(R.dimen.guide_spacing_10)
        val size = resources.getDimensionPixelSize(R.dimen.guide_image_32)
        mAvatarImageView?.getLayoutParams()?.width = size
        mAvatarImageView?.getLayoutParams()?.height = size
        mCommentButton?.visibility = View.GONE
        mRootView?.setPaddingRelative(padSide, padTopBottom, padSide, padTopBottom)
    }
}
