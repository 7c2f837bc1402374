/*
 * Reads, creates, edits and deletes calendar events. createEvent and updateEvent send the same
 * body fields, and updateEvent adds the event id in the path plus updateAll. Dates are sent as
 * Date objects and recipients as a map. When deleting, allEvents is a query parameter that
 * defaults to false, so a plain call removes a single occurrence.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.RecurringSettings
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.Cache
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query
import java.util.Date

/**
 * Calendar events posted to groups. An event with a lecture is an online meeting of [zoomType]
 * "zoom" or "teams", set up by [meetingSettings] (setting key to whether it is on). Recipients
 * are the object RecipientParams.create makes.
 */
interface EventsService {

    /**
     * Returns one event by id. getCommunityEvents pages with page and limit rather than perPage,
     * defaulting to page 1 with PER_PAGE_DEFAULT events, and its pages are cached in the events
     * group. communityId is typed Any?, and the extension passes community?.id, which is null when
     * there is no community. startDate is a String, unlike the Date fields that createEvent and
     * updateEvent send.
     */
    @GET(url = "/events/{id}")
    fun getEventById(@Path id: Long): Event?

    /**
     * The events of the community [communityId], [limit] a page; [startDate] (UTC) and [order]
     * ("ascending") narrow them to coming events. The events screen of a community uses
     * getCommunityEvents (EventsServiceExtension.kt).
     */
    @GET(url = "/events")
    @Cache(groupName = "events", forceRequest = true)
    fun getCommunityEvents(
        @Query communityId: Any?,
        @Query page: Int = 1,
        @Query limit: Int = PageResult.PER_PAGE_DEFAULT,
        @Query startDate: String? = null,
        @Query order: String? = null
    ): PageResult<Event>?

    @POST(url = "/events")
    fun createEvent(
        @BodyField title: String?,
        @BodyField description: String?,
        @BodyField startDate: Date?,
        @BodyField endDate: Date?,
        @BodyField recipients: Map<String, Any?>?,
        @BodyField includesLecture: Boolean,
        @BodyField zoomType: String?,
        @BodyField meetingSettings: Map<String, Boolean>?,
        @BodyField reminderAt: Date?,
        @BodyField recurringSettings: RecurringSettings?
    ): Event?

    /**
     * With [updateAll] a recurring event changes from this occurrence on, otherwise only this one.
     */
    @PUT(url = "/events/{id}")
    fun updateEvent(
        @Path id: Long,
        @BodyField title: String?,
        @BodyField description: String?,
        @BodyField startDate: Date?,
        @BodyField endDate: Date?,
        @BodyField recipients: Map<String, Any?>?,
        @BodyField includesLecture: Boolean,
        @BodyField updateAll: Boolean,
        @BodyField zoomType: String?,
        @BodyField meetingSettings: Map<String, Boolean>?,
        @BodyField reminderAt: Date?,
        @BodyField recurringSettings: RecurringSettings?
    ): Event?

    /**
     * With [allEvents] every occurrence of a recurring event is deleted.
     */
    @DELETE(url = "/events/{id}")
    @NoContent
    fun deleteEventById(@Path id: Long, @Query allEvents: Boolean = false)
}
