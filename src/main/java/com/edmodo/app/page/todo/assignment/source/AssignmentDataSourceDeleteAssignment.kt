/*
 * Deletes an assignment by id, turning a logged ServerNetworkError into false instead of letting
 * it propagate.
 */
package com.edmodo.app.page.todo.assignment.source

import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.ServerNetworkError
import com.edmodo.library.core.LogUtil

internal fun deleteAssignment(id: Long): Boolean {
    return try {
        OneAPI.service.deleteAssignmentById(id)
        true
    } catch (e: ServerNetworkError) {
        // Only ServerNetworkError is caught here, so any other exception still reaches the caller.
        LogUtil.e(e) { "Failed to delete assignment" }
        false
    }
}
