/*
 * When invoked, writes only the device's current hour under local_hour.
 */
package com.edmodo.app.track

import com.edmodo.app.util.DateUtil

class LocalHourPayload(
    private val sender: LocalHourSender
) : () -> Unit {

    override fun invoke() {
        sender.putInt("local_hour", DateUtil.getCurrentHour())
    }
}
