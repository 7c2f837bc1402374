/*
 * Requests the view engagements of an assignment for one assignment user, letting
 * AssignmentDataSource.fetchAllPageResult supply each offset and limit.
 */
package com.edmodo.app.page.todo.assignment.source

import com.edmodo.app.model.datastructure.engagements.Engagement
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.todo.assignment.data.AssignmentUser

internal fun fetchUserEngagements(
    assignmentId: Long, user: AssignmentUser): PageResult<Engagement> {
    // This is the same call as fetchGroupEngagements, except that user.user.id replaces the group
    // id.
    return AssignmentDataSource.fetchAllPageResult { offset, limit ->
        OneAPI.service.getEngagements(
            assignmentId,
            "assignment",
            "view",
            user.user.id,
            offset = offset,
            limit = limit
        )
    }
}
