/*
 * Share-modal events, all under the "discover" product group. The visual element tells which modal
 * fired, and SHARE is the tracking action for its share button.
 */
package com.edmodo.app.track

/**
 * The modal for sharing a Discover resource or collection in a post, by the page it was opened
 * from: shown, shared, closed.
 */
object TrackDiscoverShareModal {
    private const val DISCOVER = "discover"
    private const val SHARE = "share_btn_click"

    class DiscoverShareModalDisplay : DiscoverCardEvent(DISCOVER, "share_modal", "display")
    class DiscoverShareModalBtnClick : DiscoverCardEvent(DISCOVER, "share_modal", SHARE)
    class DiscoverShareModalXBtnClick : DiscoverCardEvent(DISCOVER, "share_modal", "x_btn_click")
    class DiscoverResourceShareModalDisplay : DiscoverCardEvent(DISCOVER, VALUE.DISCOVER_RESOURCE_SHARE_MODAL, "display")
    class DiscoverResourceShareModalBtnClick : DiscoverCardEvent(DISCOVER, VALUE.DISCOVER_RESOURCE_SHARE_MODAL, SHARE)
    /**
     * The see-all page's modal has only a share-button event here.
     */
    class DiscoverSeeAllShareModalBtnClick : DiscoverCardEvent(DISCOVER, "see_all_share_modal", SHARE)
    class DiscoverCollectionShareModalDisplay : DiscoverCardEvent(DISCOVER, "collection_share_modal", "display")
    /**
     * Despite its name, this is the share button of the collection share modal, as its visual
     * element shows.
     */
    class DiscoverModalShareModalBtnClick : DiscoverCardEvent(DISCOVER, "collection_share_modal", SHARE)
    class DiscoverCollectionShareModalXBtnClick : DiscoverCardEvent(DISCOVER, "collection_share_modal", "x_btn_click")
}
