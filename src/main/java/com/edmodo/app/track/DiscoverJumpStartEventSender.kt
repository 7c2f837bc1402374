/*
 * Tracks a jumpstart page event under the given action and sends one value in its payload.
 */
package com.edmodo.app.track

/**
 * An event of the jumpstart resource's page; its value goes under "jumpstart_event".
 */
open class DiscoverJumpStartEventSender(trackingAction: String) :
    TrackEvent("discover", "jumpstart", trackingAction) {

    fun send(propertyValue: String?) = track(DiscoverJumpStartEventPayload(this, propertyValue))
}
