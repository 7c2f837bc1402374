package com.edmodo.app.page.todo.assignment.source

import com.edmodo.app.model.network.OneAPI

/**
 * Sends a reminder to a user with the given message.
 */
internal fun sendToReminder(userId: Long, content: String) {
    // When no chat room comes back, no message is sent and nothing signals that.
    val chatRoom = OneAPI.service.createChatRoom(
        listOf(userId)
    ) ?: return

    OneAPI.service.createChatMessage(
        chatRoom.id,
        "text",
        content
    )
}
