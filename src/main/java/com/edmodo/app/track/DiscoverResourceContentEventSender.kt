/*
 * Tracks events for a resource page whose name is known only at run time; a null product group
 * gives an empty visual element.
 */
package com.edmodo.app.track

/**
 * An event of the page of a resource that remote config adds, named by the resource's product
 * group; its value goes under "<product group>_event".
 */
open class DiscoverResourceContentEventSender(
    private val productGroup: String?,
    trackingAction: String
) : TrackEvent("discover", productGroup.orEmpty(), trackingAction) {

    /**
     * The key is null when the group is null or empty; the group "quiz" gives "quiz_event".
     */
    fun send(eventValue: String?) = track(
        DiscoverResourceContentEventPayload(
            this,
            productGroup?.takeIf { it.isNotEmpty() }?.let { "${it}_event" },
            eventValue
        )
    )
}
