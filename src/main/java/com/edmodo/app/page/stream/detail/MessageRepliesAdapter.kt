/*
 * Extends the replies list with a header row that shows the parent comment, mComment, at the main
 * item position. The header is inflated and bound here, and every other view type falls through to
 * BaseRepliesAdapter. mComment's reply count and content are kept in step with the list. Removing
 * a reply decrements numReplies, and an update whose id matches the comment goes to setComment.
 * Each change ends with notifyItemChanged on the header's position.
 */
package com.edmodo.app.page.stream.detail

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.page.stream.detail.views.CommentHeaderViewHolder
import com.edmodo.app.util.ViewUtil

/**
 * Adds a comment header row, view type TYPE_MAIN_ITEM, above the replies of one comment.
 */
open class MessageRepliesAdapter(
        var mComment: Reply?,
        repliesAdapterListener: RepliesAdapterListener
) : BaseRepliesAdapter(repliesAdapterListener) {

    /**
     * The base class handles the removed row first, then the header count drops and the header is
     * rebound, so numReplies 3 becomes 2. With a null comment only the rebind happens.
     */
    override fun onRemoveSuccess(
            position: Int,
            item: Reply
    ) {
        super.onRemoveSuccess(position, item)
        mComment?.let { it.numReplies -= 1 }
        notifyItemChanged(getMainItemPosition())
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Comment header row
            TYPE_MAIN_ITEM -> CommentHeaderViewHolder(
                    ViewUtil.inflateView(CommentHeaderViewHolder.LAYOUT_ID, parent),
                    this,
                    this
            )
            else -> super.onCreateItemViewHolder(parent, viewType)
        }
    }

    override fun isHashtagRenderEnable(): Boolean {
        return true
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // The header receives the comment (possibly null), whether its row is the last one,
            // and whether the current user may edit that comment.
            TYPE_MAIN_ITEM -> (holder as CommentHeaderViewHolder).setReply(mComment, isLastItem(position), canCurrentUserEdit(mComment))
            else -> super.onBindItemViewHolder(holder, position)
        }
    }

    override val replyType: Int
        get() = 1

    fun setComment(comment: Reply?) {
        mComment = comment
        notifyItemChanged(getMainItemPosition())
    }

    override fun updateReply(updatedReply: Reply?) {
        val commentId = updatedReply?.id
        // The local copy of the mutable property lets the null check smart-cast it for the id
        // comparison.
        val mComment = mComment

        // Only a non-null update whose id equals the comment's id replaces the header. For
        // example, an update with id 42 matches comment id 42. A null update or any other id goes
        // to the base adapter.
        if (commentId != null && mComment != null && commentId == mComment.id) {
            setComment(updatedReply)
        } else {
            super.updateReply(updatedReply)
        }
    }
}
