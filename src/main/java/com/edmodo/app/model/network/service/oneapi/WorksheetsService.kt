package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.POST

/**
 * Worksheets: documents a student fills in for an assignment, each the student's own copy.
 */
interface WorksheetsService {

    /**
     * The student's copy of the [resourceType] document [originalResourceId] of the assignment
     * [assignmentId], made when first asked for.
     */
    @POST(url = "/worksheets")
    fun resolveWorksheet(
        @BodyField resourceType: String?,
        @BodyField originalResourceId: Long,
        @BodyField assignmentId: Long
    ): Worksheet?
}
