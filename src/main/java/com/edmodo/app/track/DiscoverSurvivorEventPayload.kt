/*
 * When invoked, writes the given value under survivor_event and the device's current hour under
 * local_hour; a null value is passed through unchanged.
 */
package com.edmodo.app.track

import com.edmodo.app.util.DateUtil

class DiscoverSurvivorEventPayload(
    private val sender: DiscoverSurvivorEventSender,
    private val propertyValue: String?
) : () -> Unit {

    override fun invoke() {
        sender.apply {
            putString("survivor_event", propertyValue)
            putInt("local_hour", DateUtil.getCurrentHour())
        }
    }
}
