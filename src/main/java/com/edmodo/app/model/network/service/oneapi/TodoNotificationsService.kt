/*
 * Reads a user's planner reminders and creates or moves one.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.TodoNotification
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query
import java.util.Date

/**
 * The daily planner reminder, at [dueTime].
 */
interface TodoNotificationsService {

    /**
     * The list is fetched by userId; createTodoNotification requires a dueTime, while
     * updateTodoNotification accepts null.
     */
    @GET(url = "/todo_notifications")
    fun getTodoNotificationList(@Query userId: Long): List<TodoNotification>?

    @POST(url = "/todo_notifications")
    fun createTodoNotification(@BodyField dueTime: Date): TodoNotification?

    @PUT(url = "/todo_notifications/{id}")
    fun updateTodoNotification(@Path id: Long, @BodyField dueTime: Date?): TodoNotification?
}
