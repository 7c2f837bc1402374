/*
 * Shows the members of a chat room in a list, one UserViewHolder per member. Each holder is
 * inflated from the single UserViewHolder layout and gets the listener given to the constructor,
 * so clicks go to whoever created the adapter.
 */
package com.edmodo.androidlibrary.chat;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.androidlibrary.datastructure.chat.ChatRoomMember;
import com.edmodo.androidlibrary.util.ViewUtil;
import com.edmodo.androidlibrary.views.UserViewHolder;
import com.edmodo.androidlibrary.widget.BaseRecyclerAdapter;

public class ChatMembersAdapter extends BaseRecyclerAdapter<ChatRoomMember>{
    private UserViewHolder.UserViewHolderListener mListener;

    public ChatMembersAdapter(UserViewHolder.UserViewHolderListener listener) {
        super();
        mListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row gets the same layout and holder class.
        View view = ViewUtil.inflateView(UserViewHolder.LAYOUT_ID, parent);
        return new UserViewHolder(view, mListener);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder userViewHolder = (UserViewHolder) holder;
        ChatRoomMember chatRoomMember = getItem(position);
        // Only the member's user is passed to the holder, so nothing else about the member reaches
        // the row.
        userViewHolder.initUser(chatRoomMember.getUser());
    }
}
