/*
 * When invoked, fills an ActionAdsFailedSender with an ad failure's fields: a placement taken from
 * the key, the country, the current hour, the audience and the error code. As a () -> Unit it can
 * be passed to CatchExceptionRunnable.
 */
package com.edmodo.app.track

import com.edmodo.app.util.DateUtil
import java.util.Date

class ActionAdsFailedSenderPayload(
    private val sender: ActionAdsFailedSender,
    private val placementKey: String?,
    private val countryCode: String?,
    private val audienceType: String?,
    private val errorCode: Int
) : () -> Unit {

    override fun invoke() {
        // A null key becomes "" and so yields an empty list; trailing empty segments are dropped,
        // so "a/b/c/" gives [a, b, c].
        val placementKeyParts = (placementKey ?: "").split("/").dropLastWhile { it.isEmpty() }
        // With three or more segments the third is sent, so "a/b/c" gives "c"; otherwise the raw
        // key, even null, goes into p0.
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
            putInt("error_code", errorCode)
        }
    }
}
