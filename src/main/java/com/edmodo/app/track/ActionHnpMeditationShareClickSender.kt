/*
 * Tracks a share tap on a meditation pack and sends the pack id in its payload.
 */
package com.edmodo.app.track

/**
 * A tap on share for a meditation pack of the hnp resource.
 */
abstract class ActionHnpMeditationShareClickSender :
    TrackEvent("discover", "hnp_meditation_share", "click") {

    fun send(packId: String?) = track(ActionHnpMeditationShareClickPayload(this, packId))
}
