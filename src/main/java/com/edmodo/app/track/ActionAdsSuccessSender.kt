/*
 * Tracks a "got_ad" event, with the slot's placement, country code and audience type sent in one
 * payload.
 */
package com.edmodo.app.track

/**
 * An ad slot that got an ad.
 */
abstract class ActionAdsSuccessSender : TrackEvent("dfp", "dfp", "got_ad") {

    fun send(placementKey: String?, countryCode: String?, audienceType: String?) =
        track(ActionAdsSuccessSenderPayload(this, placementKey, countryCode, audienceType))
}
