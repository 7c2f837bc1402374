/*
 * Maps each call onto /messages with a verb. All parameters except the path id go as body fields.
 * The optional fields default to null, so the one createMessage call covers notes, polls, posting
 * as an institution and public posts. updateMessage returns a non-null Message, while the other
 * reads may give null. acceptModeratedMessage and deleteMessageById declare @NoContent and return
 * nothing.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path

/**
 * Posts (notes, polls, ...) to groups and people. The composer posts through
 * MessagesServiceExtension.kt. Recipients and attachments are the objects RecipientParams.create
 * and AttachmentParams.create make.
 */
interface MessagesService {

    /**
     * The id in the path is the same one that updateMessage, acceptModeratedMessage and
     * deleteMessageById take.
     */
    @GET(url = "/messages/{id}")
    fun getMessageById(@Path id: Long): Message?

    /**
     * Posts recommended to the current user.
     */
    @GET(url = "/messages/recommend")
    fun getRecommendMessages(): PageResult<Message>?

    /**
     * A post of [messageType] ("note" with [text] and [attachments], "poll" with [poll]) to
     * [recipients], sent as [senderId] when posting for a school or district.
     */
    @POST(url = "/messages")
    fun createMessage(
        @BodyField messageType: String,
        @BodyField recipients: Map<String, Any?>?,
        @BodyField text: String? = null,
        @BodyField attachments: Map<String, Any?>? = null,
        @BodyField poll: Poll? = null,
        @BodyField senderId: Long? = null,
        @BodyField(name = "public") isPublic: Boolean? = null
    ): Message?

    /**
     * Edits a post; a null [messageType] keeps its type.
     */
    @PUT(url = "/messages/{id}")
    fun updateMessage(
        @Path id: Long,
        @BodyField messageType: String?,
        @BodyField text: String?,
        @BodyField attachments: Map<String, Any?>?
    ): Message

    /**
     * Publishes a post that awaited a moderator's approval.
     */
    @PUT(url = "/messages/{id}/approval")
    @NoContent
    fun acceptModeratedMessage(@Path id: Long)

    /**
     * Returns nothing, so a caller that holds the post's data must drop it from its own state.
     */
    @DELETE(url = "/messages/{id}")
    @NoContent
    fun deleteMessageById(@Path id: Long)
}
