/*
 * Loads the submissions of one assignment by handing AssignmentDataSource.fetchAllPageResult a
 * lambda that issues one getAssignmentSubmissions request per offset and limit.
 */
package com.edmodo.app.page.todo.assignment.source

import com.edmodo.app.model.datastructure.assignments.AssignmentSubmission
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult

internal fun fetchSubmissions(assignmentId: Long): PageResult<AssignmentSubmission> {
    return AssignmentDataSource.fetchAllPageResult { offset, limit ->
        OneAPI.service.getAssignmentSubmissions(assignmentId, offset, limit, false)
    }
}
