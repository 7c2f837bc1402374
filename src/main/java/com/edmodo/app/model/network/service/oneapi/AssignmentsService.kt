/*
 * Creates, edits, deletes and flags assignments. Recipients are sent only at creation:
 * updateAssignment has no recipients field, so an edit cannot retarget an assignment.
 * updateAssignmentStatus uses updateAssignment's endpoint but sends only flags.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import java.util.Date

/**
 * The full-assignment writes require a non-null title and dueAt, while description and attachments
 * may be null.
 */
interface AssignmentsService {

    /**
     * Assigns a new assignment to [recipients] (RecipientParams.create), with the
     * AttachmentParams.create [attachments].
     */
    @POST(url = "/assignments")
    fun createAssignment(
        @BodyField title: String,
        @BodyField description: String?,
        @BodyField dueAt: Date,
        @BodyField lockAfterDue: Boolean,
        @BodyField recipients: Map<String, Any?>?,
        @BodyField attachments: Map<String, Any?>?
    ): Assignment?

    /**
     * Edits an assignment's text, due date, lock and attachments.
     */
    @PUT(url = "/assignments/{id}")
    fun updateAssignment(
        @Path id: Long,
        @BodyField title: String,
        @BodyField description: String?,
        @BodyField dueAt: Date,
        @BodyField lockAfterDue: Boolean,
        @BodyField attachments: Map<String, Any?>?
    ): Assignment?

    @DELETE(url = "/assignments/{id}")
    @NoContent
    fun deleteAssignmentById(@Path id: Long)

    /**
     * Changes only the given flags; a null one stays as it is.
     */
    @PUT(url = "/assignments/{id}")
    @NoContent
    fun updateAssignmentStatus(
        @Path id: Long,
        @BodyField lockAfterDue: Boolean? = null,
        @BodyField viewable: Boolean? = null,
        @BodyField reviewed: Boolean? = null
    )
}
