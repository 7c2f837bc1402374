/*
 * Pages through the replies of a post or of a reply, and creates, approves and deletes replies.
 * Both list calls use GET /replies with the shorter PER_PAGE_DEFAULT page size. createReply takes
 * one of two parents, and the approve and delete calls expect no content back.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Replies to posts, and replies to those replies. Attachments are the object
 * AttachmentParams.create makes.
 */
interface RepliesService {

    /**
     * Unlike getRepliesByParentReplyId, whose page is non-null, this page may come back null, so
     * callers must check it.
     */
    @GET(url = "/replies")
    fun getRepliesByMessageId(
        @Query page: Int,
        @Query messageId: Long,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): PageResult<Reply>?

    @GET(url = "/replies")
    fun getRepliesByParentReplyId(
        @Query page: Int,
        @Query parentReplyId: Long,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): PageResult<Reply>

    /**
     * Replies to the post [messageId], or with a null one to the reply [parentReplyId].
     */
    @POST(url = "/replies")
    fun createReply(
        @BodyField messageId: Long?,
        @BodyField parentReplyId: Long?,
        @BodyField text: String?,
        @BodyField attachments: Map<String, Any?>?
    ): Reply?

    /**
     * Publishes a reply that awaited a moderator's approval.
     */
    @PUT(url = "/replies/{id}/approval")
    @NoContent
    fun acceptModeratedReply(@Path id: Long)

    /**
     * The Long id in the path names the reply to remove; nothing is returned.
     */
    @DELETE(url = "/replies/{id}")
    @NoContent
    fun deleteReplyById(@Path id: Long)
}
