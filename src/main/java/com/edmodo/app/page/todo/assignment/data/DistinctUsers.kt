/*
 * Filters each group's users through one HashSet shared by all groups; add returns false for an id
 * already seen, so later repeats are dropped.
 */
package com.edmodo.app.page.todo.assignment.data

/**
 * The groups with each shown student kept only in the first group they appear in, so that
 * stepping through the students meets everyone once. Groups left without students stay.
 */
fun distinctUsers(groups: List<AssignmentGroup>): List<AssignmentGroup> {
    val seen = HashSet<Long>()
    return groups.map { group ->
        AssignmentGroup(group.group, group.userSorted, group.users.filter { seen.add(it.id) })
    }
}
