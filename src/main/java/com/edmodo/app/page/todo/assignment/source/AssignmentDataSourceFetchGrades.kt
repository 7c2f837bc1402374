/*
 * Loads the grades of one assignment by handing AssignmentDataSource.fetchAllPageResult a lambda
 * that requests one grade page per offset and limit.
 */
package com.edmodo.app.page.todo.assignment.source

import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult

internal fun fetchGrades(assignmentId: Long): PageResult<Grade> {
    return AssignmentDataSource.fetchAllPageResult { offset, limit ->
        OneAPI.service.getGrades("assignment", assignmentId, offset, limit)
    }
}
