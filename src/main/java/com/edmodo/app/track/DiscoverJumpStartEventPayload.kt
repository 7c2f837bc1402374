/*
 * When invoked, writes the given value under jumpstart_event and the device's current hour under
 * local_hour; a null value is passed through unchanged.
 */
package com.edmodo.app.track

import com.edmodo.app.util.DateUtil

class DiscoverJumpStartEventPayload(
    private val sender: DiscoverJumpStartEventSender,
    private val propertyValue: String?
) : () -> Unit {

    override fun invoke() {
        sender.apply {
            putString("jumpstart_event", propertyValue)
            putInt("local_hour", DateUtil.getCurrentHour())
        }
    }
}
