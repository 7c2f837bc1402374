/*
 * Tracks a schulte page event under the given action and sends one value.
 */
package com.edmodo.app.track

/**
 * An event of the schulte resource's page; its value goes under "schulte_event".
 */
open class DiscoverSchulteEventSender(trackingAction: String) :
    TrackEvent("discover", "schulte", trackingAction) {

    fun send(propertyValue: String?) = track(DiscoverSchulteEventPayload(this, propertyValue))
}
