/*
 * Fills the chat info panel's shared-files section for one room, with the room id taken from the
 * fragment arguments. getPageResult is the paging hook: only page 1 triggers a request, and a
 * NetworkError is caught and turned into an empty PageResult instead of being passed to the
 * caller. The remaining hooks supply the adapter, the section title and the empty-state text, and
 * they open the section by default.
 */
package com.edmodo.app.page.chat.fragment

import android.os.Bundle
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.chat.ChatResource
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.chat.view.ChatResourcesAdapter
import com.edmodo.library.core.kotlin.applyArguments

class ChatResourcesFragment : ChatInfoPanelListFragment<ChatResource, ChatResourcesAdapter>() {

    // =============================================================================================
    // Members
    // =============================================================================================

    private var mChatRoomId: Long = 0

    // =============================================================================================
    // Hooks
    // =============================================================================================

    override fun createAdapter(): ChatResourcesAdapter {
        return ChatResourcesAdapter()
    }

    override suspend fun getPageResult(page: Int): PageResult<ChatResource>? {
        return try {
            // Only the first page is fetched. A request for page 2 returns null and makes no
            // network call.
            if (page == 1) {
                OneAPI.service.getChatResources(mChatRoomId, page)
            } else {
                null
            }
        } catch (e: NetworkError) {
            // A failed request is swallowed here, so the caller gets an empty list instead of an
            // exception.
            PageResult(emptyList(), 0, 1)
        }
    }

    override fun getNoDataString(): String {
        return getString(R.string.no_shared_files)
    }

    override fun getSectionTitle(): String {
        return getString(R.string.title_shared_files)
    }

    override fun getShowSectionByDefault() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The id falls back to 0 when the arguments or the key are missing.
        mChatRoomId = arguments?.getLong("chat_room_id") ?: 0
    }

    companion object {

        @JvmStatic
        fun newInstance(chatRoomId: Long): ChatResourcesFragment {
            return ChatResourcesFragment().applyArguments {
                putLong("chat_room_id", chatRoomId)
            }
        }
    }
}
