package com.edmodo.app.model.network.service.oneapi

import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path

interface AssignmentsService {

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
