/*
 * Events on a Discover resource's details page under VALUE.DISCOVER_RESOURCE_DETAILS_PAGE. Each
 * class names its element and action, and ResourceEvent gives them all one send with the same four
 * properties.
 */
package com.edmodo.app.track

/**
 * The detail page of a Discover resource: shown, left, saved, shared (in a post or on a social
 * site).
 */
object TrackDiscoverResourceDetailsPage {
    class DiscoverResourceDetailsPageDisplay : ResourceEvent("page", "display")
    class DiscoverBackBtnClick : ResourceEvent("back_btn", "click")
    class DiscoverResourceDetailsSaveClick : ResourceEvent("save", "click")
    class DiscoverResourceDetailsShareClick : ResourceEvent("share", "click")
    class DiscoverResourceDetailsShareSocialMediaClick : ResourceEvent("share_social_media", "click")

    abstract class ResourceEvent(visualElement: String, trackingAction: String) :
        TrackEvent(VALUE.DISCOVER_RESOURCE_DETAILS_PAGE, visualElement, trackingAction) {

        /**
         * @param site the social site shared to, upper case; null when not shared to one
         */
        fun send(isPrivateDiscover: Boolean?, resourceId: Long?, resourceType: String?, site: String?) = track {
            // Each null argument is left out, so an event that was not shared to a social site
            // carries no site property.
            putBoolean("is_private_discover", isPrivateDiscover)
            putLong("resource_id", resourceId)
            putString("resource_type", resourceType)
            putString("site", site)
        }
    }
}
