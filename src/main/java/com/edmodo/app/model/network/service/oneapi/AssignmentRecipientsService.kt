package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.assignments.AssignmentRecipient
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

/**
 * The students an assignment went to, with their submission and grade state.
 */
interface AssignmentRecipientsService {

    /**
     * [status] is "assigned", "graded" or "not_graded".
     */
    @GET(url = "/assignment_recipients")
    fun getAssignmentRecipients(
        @Query page: Int,
        @Query assignmentId: Long,
        @Query status: String?,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): PageResult<AssignmentRecipient>?
}
