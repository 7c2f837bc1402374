/*
 * Asks the server to delete a chat message, sending only its id.
 */
package com.edmodo.app.page.chat

import com.edmodo.app.model.datastructure.chat.ChatMessage
import com.edmodo.app.model.network.OneAPI

internal suspend fun deleteChatMessage(message: ChatMessage) {
    OneAPI.service.deleteChatMessageById(message.id)
}
