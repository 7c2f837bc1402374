/*
 * Events on a Discover collection's details page, all under the
 * VALUE.DISCOVER_COLLECTION_DETAILS_PAGE product group; CollectionEvent gives every one of them
 * the same optional properties.
 */
package com.edmodo.app.track

/**
 * The page of a Discover collection: shown, left, shared, and whether it was useful.
 */
object TrackDiscoverCollectionDetailsPage {
    class DiscoverResourceDetailsPageDisplay : CollectionEvent("page", "display")
    class DiscoverBackBtnClick : CollectionEvent("back_btn", "click")
    class DiscoverCollectionDetailsShareClick : CollectionEvent("share", "click")
    class DiscoverCollectionDetailsFeedbackClick : CollectionEvent("feedback", "click")

    abstract class CollectionEvent(visualElement: String, trackingAction: String) :
        TrackEvent(VALUE.DISCOVER_COLLECTION_DETAILS_PAGE, visualElement, trackingAction) {

        /**
         * Every parameter defaults to null, and a null one is left out, so callers name only what
         * applies. For example, send(collectionId = 7, isUseful = true) sends just those two
         * properties.
         */
        fun send(
            collectionId: Long? = null,
            isPrivateDiscover: Boolean? = null,
            trackingId: Long? = null,
            isUseful: Boolean? = null,
            resourceType: String? = null,
            resourceId: Long? = null
        ) = track {
            putLong("collection_id", collectionId)
            putBoolean("is_private_discover", isPrivateDiscover)
            putLong("tracking_id", trackingId)
            putBoolean("is_useful", isUseful)
            putString("resource_type", resourceType)
            putLong("resource_id", resourceId)
        }

        /**
         * Shortcut for an event about one resource, which can set only resource_type and
         * resource_id.
         */
        fun send(type: String?, id: Long?) = send(resourceType = type, resourceId = id)
    }
}
