/*
 * Tracks a "no_ad" event, with the slot's placement, country, audience type and error code sent in
 * one payload.
 */
package com.edmodo.app.track

/**
 * An ad slot that got no ad, with the load error code.
 */
abstract class ActionAdsFailedSender : TrackEvent("dfp", "dfp", "no_ad") {

    fun send(placementKey: String?, countryCode: String?, audienceType: String?, errorCode: Int) =
        track(ActionAdsFailedSenderPayload(this, placementKey, countryCode, audienceType, errorCode))
}
