/*
 * Reads and marks the current user's notifications. The activity and request feeds page by page
 * number and go through the "notifications" cache group with forceRequest set. getNotifications
 * reads one type by offset and limit. Marking as read uses the same PUT in two shapes: a list of
 * ids, or one string joined with commas.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.notifications.Notification
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.Cache
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Query

/**
 * The current user's notifications: activity on their posts and requests to approve.
 */
interface NotificationsService {

    /**
     * This feed and the requests feed both default to PageResult.PER_PAGE_LONG_DEFAULT items per
     * page.
     */
    @GET(url = "/notifications/activity")
    @Cache(groupName = "notifications", forceRequest = true)
    fun getActivityNotifications(
        @Query page: Int,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<Notification>?

    @GET(url = "/notifications/requests")
    @Cache(groupName = "notifications", forceRequest = true)
    fun getRequestsNotifications(
        @Query page: Int,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<Notification>?

    /**
     * Notifications of [type] (e.g. "assignment_comment"), only the unread ones with [unreadOnly],
     * [limit] from [offset].
     */
    @GET(url = "/notifications")
    fun getNotifications(
        @Query type: String,
        @Query unreadOnly: Boolean,
        @Query offset: Int,
        @Query limit: Int
    ): PageResult<Notification>

    /**
     * Same endpoint as updateUnreadStatus, but the ids go as a list rather than as one joined
     * string.
     */
    @PUT(url = "/notifications/read")
    @NoContent
    fun markNotificationsAsRead(@BodyField ids: List<Long>)

    /**
     * Marks the notifications [ids] (separated by commas) as read.
     */
    @PUT(url = "/notifications/read")
    @NoContent
    fun updateUnreadStatus(@BodyField(name = "ids") ids: String)
}
