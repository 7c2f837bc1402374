/*
 * When invoked, writes the given value under hnp_event and the device's current hour under
 * local_hour, passing a null value through.
 */
package com.edmodo.app.track

import com.edmodo.app.util.DateUtil

class DiscoverHnpEventPayload(
    private val sender: DiscoverHnpEventSender,
    private val propertyValue: String?
) : () -> Unit {

    override fun invoke() {
        sender.apply {
            putString("hnp_event", propertyValue)
            putInt("local_hour", DateUtil.getCurrentHour())
        }
    }
}
