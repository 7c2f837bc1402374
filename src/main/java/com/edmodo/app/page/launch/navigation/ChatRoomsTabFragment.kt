/*
 * Loads the paged chat rooms for one visibility, "visible" or "hidden", from the cache or from the
 * service, and attaches the first page of members to each room before returning the page. The
 * visibility string goes into every request as is and survives recreation through the saved state.
 * switchChatRoomsFragment flips it and reloads. newInstance stores the invisible-roles flag in the
 * arguments under with_invisible_roles.
 */
package com.edmodo.app.page.launch.navigation

import android.os.Bundle
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.chat.ChatRoom
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.chat.fragment.BaseChatRoomsFragment
import com.edmodo.app.page.launch.navigation.view.ChatRoomsAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO

/**
 * The chat rooms of the messages tab: the visible ones, or the hidden ones once the toolbar
 * spinner switches lists. Each room comes with the first page of its members.
 */
class ChatRoomsTabFragment : BaseChatRoomsFragment() {

    private var visibility = VISIBLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh start, with no saved state or no saved key, begins with the visible rooms.
        visibility = savedInstanceState?.getString(KEY_VISIBILITY) ?: VISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_VISIBILITY, visibility)
        super.onSaveInstanceState(outState)
    }

    /** Shows the other list: the hidden rooms after the visible ones, and back. */
    fun switchChatRoomsFragment() {
        // The flip must come before refreshData: the reload reads this field, so the next pages
        // come from the other list.
        visibility = if (visibility == VISIBLE) HIDDEN else VISIBLE
        showLoadingView()
        refreshData()
    }

    override fun createAdapter() = ChatRoomsAdapter(this)

    override fun getNoDataString() = getString(R.string.no_messages_here_yet)

    override suspend fun getCachedPageResult(page: Int): PageResult<ChatRoom>? =
        OneAPI.cache.getChatRooms(page, visibility, includeInvisibleRoles)?.also { result ->
            result.data?.filterNotNull()?.forEach { it.members = OneAPI.cache.getChatRoomMembers(1, it.id)?.data }
        }

    /**
     * One asyncIO call per room starts every member request before the first await, so the
     * requests run together. Awaiting them in list order then sets each room's members. Null rooms
     * are skipped, and a null data list skips the whole step.
     */
    override suspend fun getPageResult(page: Int): PageResult<ChatRoom>? =
        OneAPI.service.getChatRooms(page, visibility, includeInvisibleRoles)?.also { result ->
            result.data?.filterNotNull()
                ?.map { room -> room to asyncIO { OneAPI.service.getChatRoomMembers(1, room.id) } }
                ?.forEach { (room, members) -> room.members = members.await()?.data }
        }

    companion object {
        private const val KEY_VISIBILITY = "visibility"
        private const val VISIBLE = "visible"
        private const val HIDDEN = "hidden"

        /** includeInvisibleRoles also lists the rooms of observed users (a parent's children). */
        @JvmStatic
        fun newInstance(includeInvisibleRoles: Boolean): ChatRoomsTabFragment =
            ChatRoomsTabFragment().applyArguments { putBoolean("with_invisible_roles", includeInvisibleRoles) }
    }
}
