/*
 * Pages, creates and deletes replies at two levels: to an announcement, and to a reply. Both reads
 * use the same endpoint and are told apart only by which id goes in the query. Both declare a
 * non-null PageResult with the shorter default page size.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Replies to announcements, and replies to those replies. Attachments are the object
 * AttachmentParams.create makes.
 */
interface AnnouncementRepliesService {

    /**
     * Lists the top-level replies, filtered by announcementId.
     */
    @GET(url = "/announcement_replies")
    fun getAnnouncementRepliesByMessageId(
        @Query page: Int,
        @Query announcementId: Long,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): PageResult<Reply>

    /**
     * Lists the nested replies: same endpoint as above, filtered by parentReplyId instead.
     */
    @GET(url = "/announcement_replies")
    fun getAnnouncementRepliesByParentReplyId(
        @Query page: Int,
        @Query parentReplyId: Long,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): PageResult<Reply>

    /**
     * Replies to the announcement [announcementId], or with a null one to the reply
     * [parentReplyId].
     */
    @POST(url = "/announcement_replies")
    fun createAnnouncementReply(
        @BodyField announcementId: Long?,
        @BodyField parentReplyId: Long? = null,
        @BodyField text: String?,
        @BodyField attachments: Map<String, Any?>?
    ): Reply?

    @DELETE(url = "/announcement_replies/{id}")
    @NoContent
    fun deleteAnnouncementReplyById(@Path id: Long)
}
