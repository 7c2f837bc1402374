/*
 * Fetches the next page of messages inside withIO and adds them to the adapter, leaving out any
 * message whose id equals mMaxId, then refreshes seen status; a network error only shows a toast.
 */
package com.edmodo.app.page.chat

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.withIO

internal suspend fun ChatFragment.loadMoreMessages() {
    try {
        val messages = withIO { fetchMoreMessagePage() }
        messages?.data?.let { list ->
            mChatAdapter.add(list.filter { it?.id != mMaxId })
        }
        updateSeenStatus()
    } catch (e: NetworkError) {
        ToastUtil.showLong(R.string.error_retrieving_chat_history)
    }
}
