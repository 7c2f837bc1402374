package com.edmodo.app.page.chat

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Looks up a visible chat room with the given recipients and shows it if one exists.
 */
internal suspend fun CoroutineScope.checkForChatRoom(
    fragment: ComposeChatRoomFragment,
    recipientIds: List<*>) {
    try {
        try {
            val result = withIO {
                OneAPI.getService().getChatRooms(1,
                        "visible", null, false,
                        recipientIds.joinToString(","))
            }

            // Only the first matching room is kept; a null result or an empty list leaves no
            // existing room.
            fragment.mExistingChatRoom = result?.data?.getOrNull(0)
            fragment.possiblyDisplayExistingRoom()
        } catch (e: NetworkError) {
            LogUtil.e(e) { "Error finding chat room." }
            ToastUtil.showShort(R.string.error_retrieving_chat_room)

            // On failure any previously found room is dropped and the preview hidden, so a stale
            // room is not shown beside the error view.
            fragment.mExistingChatRoom = null
            fragment.hideChatPreviewFragment()
            fragment.showErrorView(e)
        }
    } finally {
        // Cleared on success and on a network error alike, so the fragment can see that no room
        // lookup is still running; a lookup cancelled by a newer one leaves the newer one's.
        if (fragment.mGetChatRoomsJob == coroutineContext[Job]) fragment.mGetChatRoomsJob = null
    }
}
