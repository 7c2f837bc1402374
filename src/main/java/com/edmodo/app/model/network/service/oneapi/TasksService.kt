/*
 * Creates, edits, completes and deletes the user's tasks. createTask and updateTask send the same
 * seven body fields, and the update adds the task id in the path. updateTaskStatus puts to that
 * same path with only a status.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.Task
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import java.util.Date

/**
 * The user's own planner tasks, each for a class ([classId] of [classType], "Group" or
 * "CustomClass") and of a [category] (none for a plain task). Attachments are the object
 * AttachmentParams.create makes.
 */
interface TasksService {

    /**
     * Every field is nullable and passed as given, and the created Task comes back non-null.
     */
    @POST(url = "/tasks")
    fun createTask(
        @BodyField title: String?,
        @BodyField description: String?,
        @BodyField dueAt: Date?,
        @BodyField classId: Long?,
        @BodyField classType: String?,
        @BodyField attachments: Map<String, Any?>?,
        @BodyField category: String?
    ): Task

    /**
     * The full field set of createTask is sent on each edit, with the path id naming the task.
     */
    @PUT(url = "/tasks/{id}")
    fun updateTask(
        @Path id: Long,
        @BodyField title: String?,
        @BodyField description: String?,
        @BodyField dueAt: Date?,
        @BodyField classId: Long?,
        @BodyField classType: String?,
        @BodyField attachments: Map<String, Any?>?,
        @BodyField category: String?
    ): Task

    /**
     * [status] "complete" finishes the task.
     */
    @PUT(url = "/tasks/{id}")
    fun updateTaskStatus(@Path id: Long, @BodyField status: String): Task?

    @DELETE(url = "/tasks/{id}")
    @NoContent
    fun deleteTaskById(@Path id: Long)
}
