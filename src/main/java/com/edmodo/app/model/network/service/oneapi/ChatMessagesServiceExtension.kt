/*
 * Maps an unsent ChatMessage onto the raw createChatMessage call. Its numeric type picks the wire
 * name.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.chat.ChatMessage
import com.edmodo.app.model.params.AttachmentParams

/**
 * The message type names by ChatMessage.type: text, image, file, link, embed.
 */
private val CHAT_MESSAGE_TYPES = listOf("text", "image", "file", "link", "embed")

/**
 * Sends a message built in the app to its room: its text, or its one attachment. Nothing is sent
 * for a null message or one of an unknown type.
 */
fun ChatMessagesService.createChatMessage(unsentMessage: ChatMessage?): ChatMessage? {
    val message = unsentMessage ?: return null
    // type is an index into the list: 0 gives "text" and 4 gives "embed". A negative or larger
    // value returns null.
    val type = CHAT_MESSAGE_TYPES.getOrNull(message.type) ?: return null
    val attachment = message.unsentAttachment
    return if (attachment == null) {
        createChatMessage(message.chatRoomId, type, message.text)
    } else {
        // When an attachment is present, the message's text is not sent.
        createChatMessage(message.chatRoomId, type, null, AttachmentParams.create(listOf(attachment)))
    }
}
