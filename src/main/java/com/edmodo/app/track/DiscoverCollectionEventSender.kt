/*
 * Tracks a Discover event for one collection and sends its id; subclasses set the visual element
 * and the action.
 */
package com.edmodo.app.track

/**
 * An event on a Discover collection.
 */
abstract class DiscoverCollectionEventSender(visualElement: String, trackingAction: String) :
    TrackEvent("discover", visualElement, trackingAction) {

    fun send(collectionId: Long) = track(DiscoverCollectionEventPayload(this, collectionId))
}
