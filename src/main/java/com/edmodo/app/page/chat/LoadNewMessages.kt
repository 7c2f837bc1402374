/*
 * Fetches room messages, hands them to updateFromServerMessages and updates seen status; a
 * NetworkError shows a toast instead.
 */
package com.edmodo.app.page.chat

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.withIO

internal suspend fun ChatFragment.loadNewMessages() {
    try {
        val result = withIO {
            OneAPI.service.getChatMessages(mRoomId)
        }
        // A null result gives an empty list; null entries are dropped.
        val list = result?.data?.filterNotNull() ?: emptyList()
        mChatAdapter.updateFromServerMessages(list)
        updateSeenStatus()
    }
    catch (err: NetworkError) {
        ToastUtil.showLong(R.string.unable_to_check_for_new_messages)
    }
}
