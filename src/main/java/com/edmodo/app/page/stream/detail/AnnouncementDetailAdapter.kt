/*
 * Feeds a replies list headed by the announcement itself, extending BaseRepliesAdapter with an
 * announcement row and announcement-specific reply rows. Setting the announcement refreshes the
 * header row, and removing a reply lowers the stored reply count and refreshes the header again so
 * the shown count stays in step. Reply comment buttons and the view-more row both depend on
 * whether the announcement allows replies.
 */
package com.edmodo.app.page.stream.detail

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.page.stream.detail.views.ReplyViewHolder
import com.edmodo.app.page.stream.list.views.AnnouncementDetailViewHolder
import com.edmodo.app.page.stream.list.views.AnnouncementReplyViewHolder
import com.edmodo.app.page.stream.views.BaseMessageViewStatus
import com.edmodo.app.util.ViewUtil

class AnnouncementDetailAdapter(listener: BaseRepliesAdapter.RepliesAdapterListener, private val announceCallback: AnnouncementDetailViewHolder.AnnouncementCallback? = null) : BaseRepliesAdapter(listener) {

  var announcement: Announcement? = null
    set(announcement) {
      field = announcement
      // Assigning null still clears the field but triggers no refresh.
      if (announcement != null) {
        notifyItemChanged(getMainItemPosition())
      }
    }

  override val replyType: Int
    get() = 0

  override fun onRemoveSuccess(position: Int, item: Reply) {
    super.onRemoveSuccess(position, item)
    // The announcement's reply count drops by one with the removed reply.
    announcement?.let { it.numReplies -= 1 }
    notifyItemChanged(getMainItemPosition())
  }

  override fun shouldShowViewMoreItem(): Boolean {
    // View more appears only for non-parent sessions, when the base adapter allows it and the
    // announcement permits replies; a null announcement counts as not replyable.
    return !Session.isParent() && super.shouldShowViewMoreItem() && announcement?.isCanReply ?: false
  }

  // TYPE_MAIN_ITEM: the announcement itself, TYPE_REPLY: a reply to it
  override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      TYPE_MAIN_ITEM -> AnnouncementDetailViewHolder.create(parent, announceCallback, BaseMessageViewStatus.ANNOUNCEMENT_DETAIL)
      TYPE_REPLY -> AnnouncementReplyViewHolder(ViewUtil.inflateView(ReplyViewHolder.LAYOUT_ID, parent), replyType, this, this)
      else -> super.onCreateItemViewHolder(parent, viewType)
    }
  }

  override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (getItemViewType(position)) {
      TYPE_MAIN_ITEM -> if (holder is AnnouncementDetailViewHolder) holder.setAnnouncement(announcement)
      TYPE_REPLY -> {
        val reply = getItem(position)
        val viewHolder = holder as? AnnouncementReplyViewHolder
        // Each reply's comment button follows the announcement's reply permission and stays hidden
        // while the announcement is null.
        viewHolder?.announcementCommentButtonShow = announcement?.isCanReply ?: false
        viewHolder?.setReply(reply, isLastItem(position), canCurrentUserEdit(reply), false)
      }
      else -> super.onBindItemViewHolder(holder, position)
    }
  }
}
