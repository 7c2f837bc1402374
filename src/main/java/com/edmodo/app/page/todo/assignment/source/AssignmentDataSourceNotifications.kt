/*
 * Exposes a page loader for assignment_comment notifications as a function value.
 */
package com.edmodo.app.page.todo.assignment.source

import com.edmodo.app.model.datastructure.notifications.Notification
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult

/**
 * Each invocation sends a fresh request with the same type and true flag.
 */
internal val assignmentNotificationPages: (offset: Int, limit: Int) -> PageResult<Notification> =
    { offset, limit ->
        OneAPI.service.getNotifications(
            "assignment_comment", true, offset, limit
        )
    }
