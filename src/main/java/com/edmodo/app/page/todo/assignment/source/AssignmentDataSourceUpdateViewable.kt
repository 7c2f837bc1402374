/*
 * Sets an assignment's visibility through updateAssignmentStatus's named viewable parameter.
 */
package com.edmodo.app.page.todo.assignment.source

import com.edmodo.app.model.network.OneAPI

internal fun updateViewable(id: Long, viewable: Boolean) =
    OneAPI.service.updateAssignmentStatus(id, viewable = viewable)
