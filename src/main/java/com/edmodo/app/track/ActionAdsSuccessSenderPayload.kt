/*
 * Mirrors the failed-ad payload without an error code: when invoked it writes the placement,
 * country, current hour and audience into an ActionAdsSuccessSender.
 */
package com.edmodo.app.track

import com.edmodo.app.util.DateUtil
import java.util.Date

class ActionAdsSuccessSenderPayload(
    private val sender: ActionAdsSuccessSender,
    private val placementKey: String?,
    private val countryCode: String?,
    private val audienceType: String?
) : () -> Unit {

    override fun invoke() {
        val placementKeyParts =
            (placementKey ?: "").split("/").dropLastWhile { it.isEmpty() }
        // A key such as "x/y/z/w" sends "z"; with fewer than three segments the unsplit key is
        // sent unchanged.
        val placement = if (placementKeyParts.size > 2) {
            placementKeyParts[2]
        } else {
            placementKey
        }

        sender.apply {
            putString("p0", placement)
            putString("p1", countryCode)
            putString("p2", DateUtil.getHourString(Date()))
            putString("p3", audienceType)
        }
    }
}
