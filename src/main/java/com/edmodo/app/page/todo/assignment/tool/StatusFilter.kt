/*
 * As a data class, two filters with the same status are equal; a student passes only when their
 * status matches exactly.
 */
package com.edmodo.app.page.todo.assignment.tool

import com.edmodo.app.page.todo.assignment.data.AssignmentStatus
import com.edmodo.app.page.todo.assignment.data.AssignmentUser
import kotlinx.android.parcel.Parcelize

/**
 * Lets the students with the given status through.
 */
@Parcelize
data class StatusFilter(val status: AssignmentStatus) : IAssignmentFilter<AssignmentUser> {
    override val label: String
        get() = status.label

    override fun filter(item: AssignmentUser): Boolean = item.status == status
}
