/*
 * Marks comments as read on the server by sending the notification identifiers as one
 * comma-separated string, and logs a NetworkError instead of throwing it.
 */
package com.edmodo.app.page.todo.assignment.teacher

import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.LogUtil

internal fun syncUnreadCommentStatus(notifications: List<String>) {
    try {
        OneAPI.service.updateUnreadStatus(notifications.joinToString())
    } catch (e: NetworkError) {
        LogUtil.e { e.toString() }
    }
}
