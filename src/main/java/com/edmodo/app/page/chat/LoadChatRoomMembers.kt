/*
 * Fetches room members via withIO, stores them on mChatRoom, then updates seen status.
 */
package com.edmodo.app.page.chat

import com.edmodo.app.model.Session
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.withIO

internal suspend fun ChatFragment.loadChatRoomMembers() {
    val result = withIO {
        OneAPI.service.getChatRoomMembers(1, mRoomId, true, 999)
    }

    mChatRoom?.members = result?.data
    result?.data?.filterNotNull()?.forEach { member ->
        val user = member.user
        if (user != null && member != null) {
            // If no member matches the session user, mChatRoomMemberId keeps its previous value.
            if (user.id == Session.getCurrentUserId()) {
                mChatRoomMemberId = member.id
            }
        }
    }
    updateSeenStatus()
}
