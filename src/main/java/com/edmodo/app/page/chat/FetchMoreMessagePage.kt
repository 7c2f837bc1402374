/*
 * Requests room messages for mRoomId with mMaxId from the chat service.
 */
package com.edmodo.app.page.chat

import com.edmodo.app.model.network.OneAPI

internal suspend fun ChatFragment.fetchMoreMessagePage() =
    OneAPI.service.getChatMessages(mRoomId, mMaxId)
