/*
 * Loads name-sorted group memberships for the class ids held in a StringBuilder through
 * AssignmentDataSource.fetchAllPageResult.
 */
package com.edmodo.app.page.todo.assignment.source

import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult

internal fun fetchGroupMemberships(groupIds: StringBuilder): PageResult<GroupMembership> {
    // toString runs inside the lambda, so each request reads the builder's content at that moment.
    return AssignmentDataSource.fetchAllPageResult { offset, limit ->
        OneAPI.service.getGroupMemberships(
            offset = offset,
            classIds = groupIds.toString(),
            sortField = "name",
            limit = limit
        )
    }
}
