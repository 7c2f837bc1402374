package com.edmodo.app.model.network.service.oneapi

import com.edmodo.network.http.BodyField
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path

/**
 * Which kinds of notification the user gets.
 */
interface NotificationSubscriptionsService {

    /**
     * Turns the notifications of [notificationTypeId] on ([status] 1) or off (0).
     */
    @PUT(url = "/notification_subscriptions/{notificationTypeId}")
    @NoContent
    fun updateNotificationSubscriptions(@Path notificationTypeId: Long, @BodyField status: Int)
}
