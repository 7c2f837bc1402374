/*
 * Builds the OneAPI request for the current user's submissions to the cached assignment, starting
 * at page 1 and passing true as the third argument.
 */
package com.edmodo.app.page.stream.detail

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.stream.TimelineContent
import com.edmodo.app.model.network.OneAPI

/**
 * fetch casts cacheContent to Assignment, so any other TimelineContent throws ClassCastException.
 */
internal class AssignmentSubmissionsRequest(private val cacheContent: TimelineContent) {

    // The fourth parameter keeps its default.
    fun fetch() =
        OneAPI.service.getUserAllSubmissions(
            (cacheContent as Assignment).id, Session.getCurrentUserId(), true, page = 1
        )
}
