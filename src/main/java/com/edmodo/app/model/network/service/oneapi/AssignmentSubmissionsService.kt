package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.assignments.AssignmentSubmission
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.Cache
import com.edmodo.network.http.GET
import com.edmodo.network.http.POST
import com.edmodo.network.http.Query

/**
 * The work students hand in for assignments. Attachments are the object AttachmentParams.create
 * makes.
 */
interface AssignmentSubmissionsService {

    /**
     * Every submission of an assignment, [limit] from [offset]; [latestFirst] sorts the newest
     * first.
     */
    @GET(url = "/assignment_submissions")
    fun getAssignmentSubmissions(
        @Query assignmentId: Long,
        @Query offset: Int,
        @Query limit: Int,
        @Query latestFirst: Boolean = false
    ): PageResult<AssignmentSubmission>

    /**
     * The submissions of one submitter (every attempt).
     */
    @GET(url = "/assignment_submissions")
    @Cache(groupName = "assignment_submissions", forceRequest = true)
    fun getUserAllSubmissions(
        @Query assignmentId: Long,
        @Query submitterId: Long,
        @Query latestFirst: Boolean = false,
        @Query page: Int = 1,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<AssignmentSubmission>?

    @POST(url = "/assignment_submissions")
    fun createAssignmentSubmission(
        @BodyField assignmentId: Long,
        @BodyField content: String?,
        @BodyField attachments: Map<String, Any?>?
    ): AssignmentSubmission?
}
