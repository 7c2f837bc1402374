/*
 * Lists posts and replies that wait for moderation, below one fixed header row added at
 * construction. Each ModeratedPosts item is routed by its nested item type to a note holder or a
 * reply holder, and any other type gets an UnknownTypeViewHolder. Both holders receive the
 * OnModeratedPostsOprListener and the adapter position, so Approve and Decline taps report which
 * item and which row they came from. The header text depends only on whether the owner is a class.
 */
package com.edmodo.app.page.group.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.datastructure.stream.moderated.ModeratedPosts
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.page.stream.views.BaseMessageViewStatus
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * A class for displaying posts or replies that need to be approved.
 */
class GroupModeratedPostAdapter(
    private val mIsClassType: Boolean,
    private val mReplyViewHolderListener: GroupModeratedPostsReplyViewHolder.ReplyViewHolderListener,
    private val mMediaItemViewHolderListener: MediaItemViewHolder.MediaItemViewHolderListener,
    private val mCallback: MessageStreamCallback,
    private val mOprListener: OnModeratedPostsOprListener
) : BaseRecyclerAdapter<ModeratedPosts>() {

    companion object {
        /**
         * Header and item view types share one numbering space, so the values must stay distinct
         * for the when branches to pick the right holder.
         */
        private const val TYPE_MODERATED_POSTS_HEAD = 2002

        private const val TYPE_NOTE = 2003
        private const val TYPE_REPLY = 2004

        private const val STR_ITEM_REPLY = "reply"
    }

    init {
        // The header is registered once in init, so every instance starts with it.
        addHeaderItem(TYPE_MODERATED_POSTS_HEAD, null)
    }

    override fun getItemViewType(position: Int, item: ModeratedPosts?): Int {
        // nested item type 4 is a note, 24 is a reply; anything else is unsupported (404)
        val nestedItemType = item?.nestedItemType
        // Both checks are null-safe: a missing item or a missing nested type falls through to the
        // last branch.
        return if (nestedItemType != null && nestedItemType == ApiTypes.NOTE) {
            TYPE_NOTE
        } else if (nestedItemType != null && nestedItemType == ApiTypes.REPLY) {
            TYPE_REPLY
        } else {
            404
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_MODERATED_POSTS_HEAD -> GroupModeratedPostHeaderViewHolder(
                layoutInflater.inflate(
                    GroupModeratedPostHeaderViewHolder.LAYOUT_ID,
                    parent,
                    false
                )
            )

            TYPE_NOTE -> GroupModeratedPostsMessageViewHolder(
                ViewUtil.inflateView(GroupModeratedPostsMessageViewHolder.MESSAGE_LAYOUT_ID, parent),
                mCallback as MessageCallback,
                BaseMessageViewStatus.CLASSROOM_STREAM
            )

            // The reply holder gets the reply and media listeners from the constructor, and its
            // second argument is fixed at 0 here.
            TYPE_REPLY -> GroupModeratedPostsReplyViewHolder(
                ViewUtil.inflateView(
                    GroupModeratedPostsReplyViewHolder.LAYOUT_ID,
                    parent
                ), 0, mReplyViewHolderListener, mMediaItemViewHolderListener
            )

            else -> UnknownTypeViewHolder(parent)
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // A header row has no data item; its only input is the class flag from the
            // constructor.
            TYPE_MODERATED_POSTS_HEAD -> (holder as GroupModeratedPostHeaderViewHolder).setPostHeader(
                mIsClassType
            )

            TYPE_NOTE -> {
                val moderatedPosts = getItem(position)
                // The item is bound only when it is a Message; otherwise the recycled holder keeps
                // whatever it showed before.
                if (moderatedPosts != null && moderatedPosts.item is Message) {
                    (holder as GroupModeratedPostsMessageViewHolder).setItem(
                        moderatedPosts, mOprListener, position
                    )
                }
            }

            TYPE_REPLY -> {
                val moderatedPosts = getItem(position)
                // The second argument is 0 when itemType equals "reply" and 1 for any other value,
                // null included.
                if (moderatedPosts != null && moderatedPosts.item is Reply) {
                    (holder as GroupModeratedPostsReplyViewHolder).setReply(
                        moderatedPosts,
                        if (STR_ITEM_REPLY != moderatedPosts.itemType) 1 else 0,
                        mOprListener,
                        position
                    )
                }
            }
        }
    }

    /**
     * Callback for moderation actions, such as approve, decline
     */
    interface OnModeratedPostsOprListener {
        /**
         * Both callbacks get the ModeratedPosts last bound to the holder and the position captured
         * at that bind.
         */
        fun onClickApprove(moderatedPosts: ModeratedPosts?, position: Int)

        fun onClickDecline(moderatedPosts: ModeratedPosts?, position: Int)
    }
}
