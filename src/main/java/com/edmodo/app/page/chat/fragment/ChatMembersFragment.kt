/*
 * Shows the members of the chat room passed in under "chat_room". Page 1 is first served from the
 * member list already held by the room and then fetched from the API; any later page returns null
 * from both sources. Tapping a member opens their profile, except when a parent taps a student.
 * The room is written back to the saved state so it survives recreation.
 */
package com.edmodo.app.page.chat.fragment

import android.os.Bundle

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.chat.ChatRoom
import com.edmodo.app.model.datastructure.chat.ChatRoomMember
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.chat.view.ChatMembersAdapter
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.page.profile.view.UserViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.core.kotlin.applyArguments

class ChatMembersFragment : ChatInfoPanelListFragment<ChatRoomMember, ChatMembersAdapter>(), UserViewHolder.UserViewHolderListener {
    private var mChatRoom: ChatRoom? = null

    override fun createAdapter(): ChatMembersAdapter {
        return ChatMembersAdapter(this)
    }


    /**
     * The cached result is the room's embedded member list, with its size as the count, or 0 when
     * that list is null.
     */
    override suspend fun getCachedPageResult(page: Int): PageResult<ChatRoomMember>? {

        return if (page == 1 && mChatRoom != null) {
            PageResult(mChatRoom?.members, mChatRoom?.members?.size ?: 0, 0)
        } else {
            null
        }
    }

    override suspend fun getPageResult(page: Int): PageResult<ChatRoomMember>? {
        return if (page == 1) {
            try {
                // Requests up to 20 members; when the room is missing, id 0 is sent.
                OneAPI.service.getChatRoomMembers(page, mChatRoom?.id ?: 0L, null, 20)
            } catch (e: NetworkError) {
                // A network error is turned into an empty result instead of being rethrown.
                PageResult(emptyList(), 0, 1)
            }
        } else {
            null
        }
    }

    override fun onUserClick(user: User) {
        // A parent tapping a student gets no response; any other combination opens the profile by
        // user id.
        if (user.isStudent && Session.getCurrentUserType() == User.TYPE_PARENT) {
            return
        }

        ActivityUtil.startActivity(context, ProfileActivity.createIntent(user.id))
    }

    override fun getNoDataString(): String {
        return getString(R.string.no_members)
    }

    override fun getSectionTitle(): String {
        return getString(R.string.people)
    }


    /**
     * Example: 3 loaded members show the section by default, while 4 or more do not.
     */
    override fun getShowSectionByDefault(): Boolean {
        return adapter.listSize < 4
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is read before the fragment arguments, and both use the "chat_room" key, so
        // a recreated fragment restores the room that onSaveInstanceState saved.
        val arguments = savedInstanceState ?: arguments
        if (arguments != null) {
            mChatRoom = arguments.getParcelable("chat_room")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("chat_room", mChatRoom)
        super.onSaveInstanceState(outState)
    }

    companion object {

        @JvmStatic
        fun createInstance(chatRoom: ChatRoom?): ChatMembersFragment {
            val fragment = ChatMembersFragment()
            return fragment.applyArguments {
                putParcelable("chat_room", chatRoom)
            }
        }


    }
}
