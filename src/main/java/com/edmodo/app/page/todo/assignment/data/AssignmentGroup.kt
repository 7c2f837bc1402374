/*
 * Holds a class's students in two lists: sort reorders both, and filter rebuilds the shown list
 * from the full sorted one.
 */
package com.edmodo.app.page.todo.assignment.data

import android.os.Parcelable
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.todo.assignment.tool.IAssignmentFilter
import com.edmodo.app.page.todo.assignment.tool.Sort
import com.edmodo.app.page.todo.assignment.tool.StatusFilter
import kotlinx.android.parcel.Parcelize

/**
 * A class an assignment went to, with its assigned students: [userSorted] holds all of them in the
 * chosen order, [users] those of them that pass the status filters. Students assigned one by one
 * form a group of their own, whose id is [Long.MIN_VALUE].
 */
@Parcelize
class AssignmentGroup(
    val group: Group,
    var userSorted: List<AssignmentUser>,
    var users: List<AssignmentUser> = userSorted
) : Parcelable {

    val groupName: String?
        get() = group.title

    val groupColor: String?
        get() = group.hexColor

    fun sort(sort: Sort) {
        // Both lists are sorted with one comparator, so the filtered list keeps the order of the
        // full one.
        userSorted = userSorted.sortedWith(sort.comparator)
        users = users.sortedWith(sort.comparator)
    }

    /** Keeps the students whose status is one of the status filters; with none, all of them. */
    fun filter(filters: List<IAssignmentFilter<*>>) {
        // Only StatusFilter entries count here; other filter types are ignored.
        val statusFilters = filters.filterIsInstance<StatusFilter>()
        users = if (statusFilters.isEmpty()) {
            userSorted
        } else {
            // Starts from userSorted each time, so new filters replace earlier ones; a student is
            // kept if any status filter matches, for example either Submitted or Graded.
            userSorted.filter { user -> statusFilters.any { it.filter(user) } }
        }
    }
}
