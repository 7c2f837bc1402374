/*
 * When invoked, writes one caller-chosen key and value along with local_hour, so a single class
 * can serve many resource event fields.
 */
package com.edmodo.app.track

import com.edmodo.app.util.DateUtil

class DiscoverResourceContentEventPayload(
    private val sender: DiscoverResourceContentEventSender,
    private val eventKey: String?,
    private val eventValue: String?
) : () -> Unit {

    override fun invoke() {
        sender.apply {
            // A null or empty key skips the pair, while local_hour is still written.
            if (!eventKey.isNullOrEmpty()) {
                putString(eventKey, eventValue)
            }
            putInt("local_hour", DateUtil.getCurrentHour())
        }
    }
}
