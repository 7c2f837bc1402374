/*
 * Supplies the id, name and avatar of an assignment's submitter.
 */
package com.edmodo.app.page.todo.assignment.data

interface AssignmentUserInfoGetter {
    fun getSubmitterId(): Long
    fun getSubmitterName(): String?
    fun getSubmitterAvatar(): String?
}
