/*
 * Fetches the room for mRoomId inside withIO and passes it to onChatRoomAvailable; on a network
 * error it shows a toast, and onChatRoomAvailable is not called.
 */
package com.edmodo.app.page.chat

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.ChatRoomsService
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.withIO

internal suspend fun ChatFragment.loadRoomInfo() {
    try {
        val room = withIO { OneAPI.getService<ChatRoomsService>().getChatRoomById(mRoomId) }
        onChatRoomAvailable(room)
    } catch (error: NetworkError) {
        ToastUtil.showLong(R.string.failed_to_load_chat_room_info)
    }
}
