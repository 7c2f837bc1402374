/*
 * Extends the message replies adapter so an announcement thread shows its top comment and its
 * replies with announcement-specific holders, while every other view type is still created and
 * bound by MessageRepliesAdapter. Creation and binding branch on the same two view types,
 * TYPE_MAIN_ITEM and TYPE_REPLY. Binding pushes the constructor's canReply flag into each holder
 * before calling setReply. Hashtag rendering is turned off for this adapter.
 */
package com.edmodo.app.page.stream.detail

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.page.stream.detail.views.ReplyViewHolder
import com.edmodo.app.page.stream.list.views.AnnouncementCommentHeaderViewHolder
import com.edmodo.app.page.stream.list.views.AnnouncementReplyViewHolder
import com.edmodo.app.util.ViewUtil

/**
 * Replies adapter for announcements; [canReply] controls the comment button on each reply.
 */
class AnnouncementRepliesAdapter(
        comment: Reply?,
        private val canReply: Boolean,
        repliesAdapterListener: BaseRepliesAdapter.RepliesAdapterListener
) : MessageRepliesAdapter(comment, repliesAdapterListener) {
    /**
     * View types TYPE_MAIN_ITEM and TYPE_REPLY get announcement holders here; every other type falls through to
     * the parent adapter so message rows still render.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both holders receive this adapter for two constructor parameters; the reply holder
        // reuses ReplyViewHolder's layout and passes the inherited replyType.
        when (viewType) {
            // comment header
            TYPE_MAIN_ITEM -> return AnnouncementCommentHeaderViewHolder(ViewUtil.inflateView(
                    AnnouncementCommentHeaderViewHolder.LAYOUT_ID, parent),
                    this,
                    this)
            // reply
            TYPE_REPLY -> return AnnouncementReplyViewHolder(
                    ViewUtil.inflateView(ReplyViewHolder.LAYOUT_ID, parent),
                    replyType,
                    this,
                    this)
            else -> return super.onCreateItemViewHolder(parent, viewType)
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The view type decides the data source: the header row binds mComment, and reply rows
        // bind getItem(position).
        when (getItemViewType(position)) {
            TYPE_MAIN_ITEM -> {
                // With as?, a holder of any other class becomes null, and the ?. calls then skip
                // binding instead of throwing.
                val replyHolder = holder as? AnnouncementReplyViewHolder
                // Assigned before setReply, so any use of the flag while setReply runs sees this
                // adapter's value.
                replyHolder?.announcementCommentButtonShow = canReply
                replyHolder?.setReply(mComment, isLastItem(position), canCurrentUserEdit(mComment))
            }
            TYPE_REPLY -> {
                val reply = getItem(position)
                val replyHolder = holder as? AnnouncementReplyViewHolder
                replyHolder?.announcementCommentButtonShow = canReply
                replyHolder?.setReply(reply, isLastItem(position),
                        canCurrentUserEdit(reply), false)
            }
            else -> super.onBindItemViewHolder(holder, position)
        }
    }

    /**
     * Returning false reports to the parent adapter that hashtags are not rendered for
     * announcement replies.
     */
    override fun isHashtagRenderEnable(): Boolean {
        return false
    }
}
