/*
 * Lists chat rooms fetched with the "hidden" filter, page by page, from either the OneAPI cache or
 * the OneAPI service, and fills in each room's members from the first member page before the page
 * is returned.
 */
package com.edmodo.app.page.chat

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.chat.fragment.BaseChatRoomsFragment
import com.edmodo.app.page.launch.navigation.view.ChatRoomsAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO

class HiddenChatRoomsFragment : BaseChatRoomsFragment() {

    companion object {

        @JvmStatic
        fun newInstance(includeInvisibleRoles: Boolean) = HiddenChatRoomsFragment()
            .applyArguments {
                // Other readers of this argument must use the same key string.
                putBoolean("with_invisible_roles", includeInvisibleRoles)
            }
    }

    override fun createAdapter() =
        ChatRoomsAdapter(this)

    override fun getNoDataString() =
        getString(R.string.no_messages_here_yet)

    override fun getNoDataDescription() =
        if (Session.getCurrentUserType() == User.TYPE_STUDENT)
            getString(R.string.no_messages_here_student_tip)
        else
            getString(R.string.no_messages_here_tip)

    /**
     * Member lists are read from the cache one room at a time; a null result yields no members and
     * null rooms are skipped.
     */
    override suspend fun getCachedPageResult(page: Int) =
        OneAPI.cache.getChatRooms(
            page,
            "hidden",
            includeInvisibleRoles
        ).also { result ->
            result?.data?.filterNotNull()?.forEach { chatRoom ->
                chatRoom.members = OneAPI.cache
                    .getChatRoomMembers(
                        1,
                        chatRoom.id
                    )
                    ?.data
            }
        }

    /**
     * A null response skips member loading; otherwise every member request starts before any is
     * awaited, so they can overlap, and results are assigned in list order.
     */
    override suspend fun getPageResult(page: Int) =
        OneAPI.service.getChatRooms(
            page,
            "hidden",
            includeInvisibleRoles
        )?.also { result ->
            result.data?.filterNotNull()?.map { chatRoom ->
                chatRoom to asyncIO {
                    OneAPI.service
                        .getChatRoomMembers(
                            1,
                            chatRoom.id
                        )
                }
            }?.forEach { (chatRoom, getMembers) ->
                chatRoom.members = getMembers.await()?.data
            }
        }
}
