/*
 * Subclasses fix the product group, visual element and action, and send puts the card's ids, types
 * and private-Discover flag into the event under fixed keys.
 */
package com.edmodo.app.track

/**
 * An event on a Discover page or share modal about a card: the collection, or the resource (its
 * tracking id and card type), and whether it belongs to the private Discover.
 */
abstract class DiscoverCardEvent(productGroup: String, visualElement: String, trackingAction: String) :
    TrackEvent(productGroup, visualElement, trackingAction) {

    /**
     * Every argument defaults to null, so callers name only the fields their event has.
     */
    fun send(
        collectionId: Long? = null,
        isPrivateDiscover: Boolean? = null,
        trackingId: Long? = null,
        cardType: String? = null,
        resourceType: String? = null
    ) = track {
        putLong("collection_id", collectionId)
        putBoolean("is_private_discover", isPrivateDiscover)
        putLong("tracking_id", trackingId)
        putString("card_type", cardType)
        putString("resource_type", resourceType)
    }
}
