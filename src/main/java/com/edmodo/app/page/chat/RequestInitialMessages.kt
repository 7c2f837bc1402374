/*
 * Fetches room messages, passes the data to setList and updates seen status; a NetworkError shows
 * a toast instead.
 */
package com.edmodo.app.page.chat

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.withIO

internal suspend fun ChatFragment.loadInitialMessages() {
    try {
        val result = withIO {
            OneAPI.service.getChatMessages(mRoomId)
        }
        // Unlike loadNewMessages, data is passed unfiltered and possibly null.
        mChatAdapter.setList(result?.data)
        updateSeenStatus()
    }
    catch (err: NetworkError) {
        ToastUtil.showLong(R.string.error_retrieving_chat_history)
    }
}
