/*
 * Tracks a survivor page event under the given action and sends one value.
 */
package com.edmodo.app.track

/**
 * An event of the survivor resource's page; its value goes under "survivor_event".
 */
open class DiscoverSurvivorEventSender(trackingAction: String) :
    TrackEvent("discover", "survivor", trackingAction) {

    fun send(propertyValue: String?) = track(DiscoverSurvivorEventPayload(this, propertyValue))
}
