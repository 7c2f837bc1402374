/*
 * Reads, lists and marks timeline items. getTimelineList narrows one GET /timeline with optional
 * filters that stay null when unused. It returns a non-null page, by default of the long size.
 * getClassCalendarDaily fills only the group ids, the time bounds and the page size.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * The timeline: assignments, quizzes and events of the user's groups by date. One day of a class
 * calendar is getClassCalendarDaily (TimelineServiceExtension.kt).
 */
interface TimelineService {

    /**
     * Timeline ids are nullable strings in the path, here and in updateTimelineStatus, unlike the
     * Long ids of the other services.
     */
    @GET(url = "/timeline/{id}")
    fun getTimelineItemById(@Path id: String?): TimelineItem?

    /**
     * Timeline items of [typeParams] (e.g. "assignment,quiz") in the groups [groupIds] (both
     * separated by commas); [timeMin] and [timeMax] (UTC) bound the dates, [sort] is "ascending"
     * or "descending".
     */
    @GET(url = "/timeline")
    fun getTimelineList(
        @Query page: Int,
        @Query typeParams: String? = null,
        @Query groupIds: String? = null,
        @Query creatorIds: String? = null,
        @Query status: String? = null,
        @Query prev: Boolean? = null,
        @Query completed: Boolean? = null,
        @Query reviewed: Boolean? = null,
        @Query sort: String? = null,
        @Query timeMin: String? = null,
        @Query timeMax: String? = null,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<TimelineItem>

    /**
     * Marks the item done (or not done) for the current user.
     */
    @PUT(url = "/timeline/{id}")
    fun updateTimelineStatus(@Path id: String?, @BodyField markedAsDone: Boolean): TimelineItem?
}
