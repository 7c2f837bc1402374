/*
 * Matches, compares and hashes only by the class id inside the wrapped AssignmentGroup, so
 * filtering, equality and hashing agree.
 */
package com.edmodo.app.page.todo.assignment.tool

import com.edmodo.app.page.todo.assignment.data.AssignmentGroup
import kotlinx.android.parcel.Parcelize

/**
 * Lets one class through. Two filters of the same class are equal, also when the class was
 * loaded again in between.
 */
@Parcelize
class GroupFilter(private val group: AssignmentGroup) : IGroupFilter {
    override val label: String
        get() = group.groupName.orEmpty()

    override fun filter(item: AssignmentGroup): Boolean = item.group.id == group.group.id

    /**
     * Because equals and hashCode both use only the class id, filters kept in sets or maps stay
     * consistent.
     */
    override fun equals(other: Any?): Boolean = other is GroupFilter && other.group.group.id == group.group.id

    override fun hashCode(): Int = group.group.id.hashCode()
}
