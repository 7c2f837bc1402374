/*
 * Adapts a list of chat rooms for a RecyclerView, binding each room to a ChatRoomViewHolder. When
 * a hidden-conversations listener is supplied, it also appends one footer row showing how many
 * conversations are hidden. The hidden count lives in this adapter and reaches the footer by
 * re-binding that row whenever the count changes.
 */
package com.edmodo.androidlibrary.chat;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.datastructure.chat.ChatRoom;
import com.edmodo.androidlibrary.util.ViewUtil;
import com.edmodo.androidlibrary.views.ChatRoomViewHolder;
import com.edmodo.androidlibrary.views.HiddenConversationsViewHolder;
import com.edmodo.androidlibrary.widget.BaseRecyclerAdapter;

/**
 * This class is used for creating view holders and binding data views for a {@link ChatRoom}.
 */
public class ChatRoomsAdapter extends BaseRecyclerAdapter<ChatRoom> {

    /**
     * View type of the hidden-conversations footer; both onCreateItemViewHolder and
     * onBindItemViewHolder branch on it.
     */
    private static final int TYPE_HIDDEN_CONVERSATIONS_ITEM = 2004;

    private final ChatRoomViewHolder.ChatRoomViewHolderListener mChatRoomViewHolderListener;

    private final HiddenConversationsViewHolder.HiddenConversationsViewHolderListener mHiddenConversationsViewHolderListener;

    /**
     * Kept outside the item list so it is independent of the rooms shown; it stays 0 until set or
     * incremented.
     */
    private int mHiddenConversationCount;

    public ChatRoomsAdapter(ChatRoomViewHolder.ChatRoomViewHolderListener chatRoomViewHolderListener) {
        // With no hidden-conversations listener, no footer row is added.
        this(chatRoomViewHolderListener, null);
    }

    public ChatRoomsAdapter(ChatRoomViewHolder.ChatRoomViewHolderListener chatRoomViewHolderListener,
                            HiddenConversationsViewHolder.HiddenConversationsViewHolderListener hiddenConversationsViewHolderListener) {
        mChatRoomViewHolderListener = chatRoomViewHolderListener;
        mHiddenConversationsViewHolderListener = hiddenConversationsViewHolderListener;

        // The footer is added with a null item, which is how getItem callers such as the swipe
        // callback recognise it.
        if (mHiddenConversationsViewHolderListener != null) {
            addFooterItem(TYPE_HIDDEN_CONVERSATIONS_ITEM, null);
        }
    }

    public void setHiddenConversationCount(int hiddenCount) {
        mHiddenConversationCount = hiddenCount;
        // Re-binds only the footer row so onBindItemViewHolder hands it the new count.
        notifyItemChanged(getFooterPosition(TYPE_HIDDEN_CONVERSATIONS_ITEM));
    }

    public void incrementHiddenConversationCount() {
        // Counts up by one locally with no request, e.g. 3 becomes 4 after another room is hidden.
        mHiddenConversationCount++;
        notifyItemChanged(getFooterPosition(TYPE_HIDDEN_CONVERSATIONS_ITEM));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_NORMAL:
                view = ViewUtil.inflateView(ChatRoomViewHolder.LAYOUT_ID, parent);
                return new ChatRoomViewHolder(view, mChatRoomViewHolderListener);

            case TYPE_HIDDEN_CONVERSATIONS_ITEM:
                view = ViewUtil.inflateView(HiddenConversationsViewHolder.LAYOUT_ID, parent);
                return new HiddenConversationsViewHolder(view, mHiddenConversationsViewHolderListener);

            default:
                // Any view type other than a chat room row or the footer is rejected.
                throw new IllegalArgumentException("Unexpected viewType: " + viewType);
        }
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is picked by its view type, and every other position is bound as a chat room.
        if (getItemViewType(position) == TYPE_HIDDEN_CONVERSATIONS_ITEM) {
            HiddenConversationsViewHolder hiddenViewHolder = (HiddenConversationsViewHolder) holder;
            hiddenViewHolder.setHiddenCount(mHiddenConversationCount);
        } else {
            ChatRoomViewHolder chatRoomViewHolder = (ChatRoomViewHolder) holder;
            chatRoomViewHolder.setChatRoom(getItem(position));
        }
    }
}
