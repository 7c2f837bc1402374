/*
 * Requests the view engagements of an assignment for one assignment group, letting
 * AssignmentDataSource.fetchAllPageResult supply each offset and limit.
 */
package com.edmodo.app.page.todo.assignment.source

import com.edmodo.app.model.datastructure.engagements.Engagement
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.todo.assignment.data.AssignmentGroup

internal fun fetchGroupEngagements(
    assignmentId: Long, group: AssignmentGroup): PageResult<Engagement> {
    // Here group.group.id takes the argument slot that fetchUserEngagements fills with
    // user.user.id.
    return AssignmentDataSource.fetchAllPageResult { offset, limit ->
        OneAPI.service.getEngagements(
            assignmentId,
            "assignment",
            "view",
            group.group.id,
            offset = offset,
            limit = limit
        )
    }
}
