/*
 * Reads, counts, posts and deletes the comments between a teacher and one submitter. Every call
 * but delete names both the assignment and the submitter, so a thread is addressed by that pair.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.Cache
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * The comments between a teacher and one submitter of an assignment. Attachments are the object
 * AttachmentParams.create makes.
 */
interface AssignmentSubmissionRepliesService {

    /**
     * Pages use the long default size, and the result is declared non-null, unlike the nullable
     * count.
     */
    @GET(url = "/assignment_submission_replies")
    @Cache(groupName = "assignment_submission_replies", forceRequest = true)
    fun getSubmissionReplies(
        @Query assignmentId: Long,
        @Query submitterId: Long,
        @Query page: Int,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<Reply>

    /**
     * The number of comments; with [forceRequest] the server counts afresh.
     */
    @GET(url = "/assignment_submission_replies/count")
    fun getSubmitterCommentsCount(
        @Query assignmentId: Long,
        @Query submitterId: Long,
        @Query forceRequest: Boolean = false
    ): Int?

    @POST(url = "/assignment_submission_replies")
    fun createSubmissionReply(
        @BodyField submitterId: Long,
        @BodyField assignmentId: Long,
        @BodyField text: String?,
        @BodyField attachments: Map<String, Any?>?
    ): Reply

    /**
     * Deletes one comment by id. Nothing here updates a count, so a caller wanting the new number
     * calls getSubmitterCommentsCount with forceRequest.
     */
    @DELETE(url = "/assignment_submission_replies/{id}")
    @NoContent
    fun deleteSubmissionReplyById(@Path id: Long)
}
