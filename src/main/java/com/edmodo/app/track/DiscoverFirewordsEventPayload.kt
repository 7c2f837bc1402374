/*
 * When invoked, writes the given value under firewords_event and the device's current hour under
 * local_hour; a null value is passed through unchanged.
 */
package com.edmodo.app.track

import com.edmodo.app.util.DateUtil

class DiscoverFirewordsEventPayload(
    private val sender: DiscoverFirewordsEventSender,
    private val propertyValue: String?
) : () -> Unit {

    override fun invoke() {
        sender.apply {
            putString("firewords_event", propertyValue)
            putInt("local_hour", DateUtil.getCurrentHour())
        }
    }
}
