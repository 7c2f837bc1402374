/*
 * Builds the OneAPI grades request for the cached assignment and the current user, with the type
 * string "assignment" and 1 as the last argument.
 */
package com.edmodo.app.page.stream.detail

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.stream.TimelineContent
import com.edmodo.app.model.network.OneAPI

/**
 * cacheContent must be an Assignment, or fetch throws ClassCastException.
 */
internal class SubmitterGradesRequest(private val cacheContent: TimelineContent) {

    /**
     * The user id is read from Session on each call.
     */
    fun fetch() =
        OneAPI.service.getSubmitterGrades(
            "assignment",
            (cacheContent as Assignment).id,
            Session.getCurrentUserId(),
            1
        )
}
