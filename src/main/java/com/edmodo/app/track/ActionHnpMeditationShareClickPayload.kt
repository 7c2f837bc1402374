/*
 * Records a meditation share click: the pack id goes under hnp_event and the device's current hour
 * under local_hour.
 */
package com.edmodo.app.track

import com.edmodo.app.util.DateUtil

class ActionHnpMeditationShareClickPayload(
    private val sender: ActionHnpMeditationShareClickSender,
    private val packId: String?
) : () -> Unit {

    override fun invoke() {
        sender.apply {
            putString("hnp_event", packId)
            putInt("local_hour", DateUtil.getCurrentHour())
        }
    }
}
