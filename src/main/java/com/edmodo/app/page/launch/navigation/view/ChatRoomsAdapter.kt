/*
 * Shows chat rooms as normal rows and, only when a hidden-conversations listener is passed, adds
 * one footer row with the number of hidden conversations. The footer is registered once in init.
 * Its count lives in hiddenConversationCount, which bind reads, and the setter redraws the footer.
 * Any view type other than the room row or that footer gets a placeholder holder.
 */
package com.edmodo.app.page.launch.navigation.view

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.chat.ChatRoom
import com.edmodo.app.page.chat.view.ChatRoomViewHolder
import com.edmodo.app.page.chat.view.HiddenConversationsViewHolder
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * Displays all chatrooms
 */
class ChatRoomsAdapter(private val mChatRoomViewHolderListener: ChatRoomViewHolder.ChatRoomViewHolderListener,
                       private val mHiddenConversationsViewHolderListener: HiddenConversationsViewHolder.HiddenConversationsViewHolderListener? = null,
                       private val mCurrentUserId: Long = Session.getCurrentUserId()
) : BaseRecyclerAdapter<ChatRoom>() {


    /**
     * Each assignment looks up the footer's position by its type and refreshes only that row, so
     * its holder rebinds with the new count.
     */
    var hiddenConversationCount = 0
        set(value) {
            field = value
            notifyItemChanged(getFooterPositionByType(TYPE_HIDDEN_CONVERSATIONS_ITEM))
        }

    /**
     * The listener is fixed at construction, so whether the footer exists is decided once here and
     * never changes later.
     */
    init {
        // Add TYPE_HIDDEN_CONVERSATIONS_ITEM as footer only when a listener for it is given
        if (mHiddenConversationsViewHolderListener != null) {
            addFooterItem(TYPE_HIDDEN_CONVERSATIONS_ITEM, null)
        }
    }

    /**
     * TYPE_NORMAL is the chat room row; any type not handled here gets an UnknownTypeViewHolder
     * instead of a null holder.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // chat room item
            BaseRecyclerAdapter.TYPE_NORMAL -> ChatRoomViewHolder(view = ViewUtil.inflateView(ChatRoomViewHolder.LAYOUT_ID, parent),
                    mCurrentUserId = mCurrentUserId,
                    mListener = mChatRoomViewHolderListener)

            TYPE_HIDDEN_CONVERSATIONS_ITEM -> HiddenConversationsViewHolder(
                    view = ViewUtil.inflateView(HiddenConversationsViewHolder.LAYOUT_ID, parent),
                    listener = mHiddenConversationsViewHolderListener)

            else -> UnknownTypeViewHolder(parent)
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A normal row whose item comes back null is left unbound, and so are unmatched types such
        // as the placeholder. The casts rely on onCreateItemViewHolder having built the holder for
        // the same type.
        when (getItemViewType(position)) {
            // chat room item
            BaseRecyclerAdapter.TYPE_NORMAL -> getItem(position)?.let {
                (holder as ChatRoomViewHolder).setChatRoom(chatRoom = it)
            }

            TYPE_HIDDEN_CONVERSATIONS_ITEM -> (holder as HiddenConversationsViewHolder)
                    .setHiddenCount(hiddenRoomsCount = hiddenConversationCount)
        }
    }

    companion object {

        /**
         * View type id for the hidden-conversations footer. It must differ from TYPE_NORMAL, or
         * the first when branch would catch it in both create and bind.
         */
        private const val TYPE_HIDDEN_CONVERSATIONS_ITEM = 2004
    }

}
