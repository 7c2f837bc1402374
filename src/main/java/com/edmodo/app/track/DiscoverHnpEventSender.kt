/*
 * Tracks an hnp page event under the given action and sends one value.
 */
package com.edmodo.app.track

/**
 * An event of the hnp resource's page; its value goes under "hnp_event".
 */
open class DiscoverHnpEventSender(trackingAction: String) :
    TrackEvent("discover", "hnp", trackingAction) {

    fun send(propertyValue: String?) = track(DiscoverHnpEventPayload(this, propertyValue))
}
