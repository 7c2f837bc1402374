/*
 * Binds ChatRoomMember items held by BaseRecyclerAdapter into UserViewHolder rows, handing the
 * same listener to every holder it creates.
 */
package com.edmodo.app.page.chat.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.chat.ChatRoomMember
import com.edmodo.app.page.profile.view.UserViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class ChatMembersAdapter(private val mListener: UserViewHolder.UserViewHolderListener?) : BaseRecyclerAdapter<ChatRoomMember>() {
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return UserViewHolder(ViewUtil.inflateView(UserViewHolder.LAYOUT_ID, parent), mListener)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chatRoomMember = getItem(position)
        // A null item or null user skips initUser, so the holder's views are not touched for that
        // position.
        if (chatRoomMember?.user != null) {
            (holder as UserViewHolder).initUser(chatRoomMember.user)
        }
    }
}
