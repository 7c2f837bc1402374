package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.chat.ChatMessage
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * The messages of chat rooms. A message typed in the app is sent with createChatMessage
 * (ChatMessagesServiceExtension.kt); attachments are the object AttachmentParams.create makes.
 */
interface ChatMessagesService {

    /**
     * The latest messages of the room, or with a [maxId] above 0 those older than that message.
     */
    @GET(url = "/chat_messages")
    fun getChatMessages(@Query chatRoomId: Long, @Query maxId: Long? = null): PageResult<ChatMessage>?

    /**
     * [messageType] is "text" (with [text]) or "image", "file", "link", "embed" (with
     * [attachments]); both go inside the message's "content".
     */
    @POST(url = "/chat_messages")
    fun createChatMessage(
        @BodyField chatRoomId: Long,
        @BodyField messageType: String,
        @BodyField(name = "content.text") text: String?,
        @BodyField(name = "content.attachments") attachments: Map<String, Any?>? = null
    ): ChatMessage?

    @DELETE(url = "/chat_messages/{id}")
    @NoContent
    fun deleteChatMessageById(@Path id: Long)
}
