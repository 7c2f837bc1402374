/*
 * Sets an assignment's lock-after-due flag, returning whatever updateAssignmentStatus returns.
 */
package com.edmodo.app.page.todo.assignment.source

import com.edmodo.app.model.network.OneAPI

internal fun updateLockAfterDue(id: Long, lockAfterDue: Boolean) =
    OneAPI.service.updateAssignmentStatus(id, lockAfterDue)
