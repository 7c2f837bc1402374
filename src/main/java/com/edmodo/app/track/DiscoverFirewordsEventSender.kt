/*
 * Tracks a firewords page event under the given action and sends one value in its payload.
 */
package com.edmodo.app.track

/**
 * An event of the firewords resource's page; its value goes under "firewords_event".
 */
open class DiscoverFirewordsEventSender(trackingAction: String) :
    TrackEvent("discover", "firewords", trackingAction) {

    fun send(propertyValue: String?) = track(DiscoverFirewordsEventPayload(this, propertyValue))
}
