/*
 * Tracks an event that its constructor describes in full, and sends only a LocalHourPayload built
 * from it.
 */
package com.edmodo.app.track

/**
 * An event whose only property of its own is the device's current hour.
 */
open class LocalHourSender(
    productGroup: String,
    visualElement: String,
    trackingAction: String
) : TrackEvent(productGroup, visualElement, trackingAction) {

    override fun send() = track(LocalHourPayload(this))
}
