/*
 * Posts a locally queued chat message to the server inside withIO, then passes both the local and
 * the server copy to processSentMessageWithDelayIfNecessary. A network failure is logged, and the
 * adapter marks the message as failed.
 */
package com.edmodo.app.page.chat

import com.edmodo.app.model.datastructure.chat.ChatMessage
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.ChatMessagesService
import com.edmodo.app.model.network.service.oneapi.createChatMessage
import com.edmodo.app.page.chat.view.ChatMessageBaseViewHolder
import com.edmodo.app.track.TrackSketch
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO

internal suspend fun ChatFragment.sendMessageInBackground(unsentMessage: ChatMessage) {
    try {
        val message = withIO { OneAPI.getService<ChatMessagesService>().createChatMessage(unsentMessage) }
        processSentMessageWithDelayIfNecessary(unsentMessage, message)
        // Tracking runs only for messages with an unsent attachment, and only after the sent
        // message has been processed; a null server reply is reported with id 0.
        unsentMessage.unsentAttachment?.apply {
            TrackSketch.SketchOnItemPosted()
                .send("chat_message", message?.id ?: 0L, this)
        }
    } catch (e: NetworkError) {
        LogUtil.e(e) { "Unable to create message" }
        // mark the message as not sent
        mChatAdapter.setMessageState(unsentMessage, ChatMessageBaseViewHolder.STATE_FAILED)
    }
}
