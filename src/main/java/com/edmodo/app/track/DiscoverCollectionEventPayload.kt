/*
 * When invoked, writes the numeric collection id under collection_id and the device's current hour
 * under local_hour.
 */
package com.edmodo.app.track

import com.edmodo.app.util.DateUtil

class DiscoverCollectionEventPayload(
    private val sender: DiscoverCollectionEventSender,
    private val collectionId: Long
) : () -> Unit {

    override fun invoke() {
        sender.apply {
            putLong("collection_id", collectionId)
            putInt("local_hour", DateUtil.getCurrentHour())
        }
    }
}
