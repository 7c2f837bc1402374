/*
 * Loads one library template.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.network.http.GET
import com.edmodo.network.http.Path

/**
 * Assignments kept in the library as templates for new ones.
 */
interface AssignmentTemplatesService {

    /**
     * Returns the template as the same Assignment type as a live assignment.
     */
    @GET(url = "/assignment_templates/{id}")
    fun getAssignmentTemplateById(@Path id: Long): Assignment?
}
