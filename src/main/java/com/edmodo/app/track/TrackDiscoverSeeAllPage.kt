/*
 * Repeats the Discover page's display and resource-card events, plus a back button, under the
 * VALUE.DISCOVER_SEE_ALL_PAGE product group. The same card action on either page therefore lands
 * in a different group, and the properties come from DiscoverCardEvent's send.
 */
package com.edmodo.app.track

/**
 * The Discover page that lists all resources of a kind, and the cards on it.
 */
object TrackDiscoverSeeAllPage {
    class DiscoverSeeAllPageDisplay : DiscoverCardEvent(VALUE.DISCOVER_SEE_ALL_PAGE, "page", "display")
    class DiscoverBackBtnClick : DiscoverCardEvent(VALUE.DISCOVER_SEE_ALL_PAGE, "back_btn", "click")
    class DiscoverResourceCardCtaClick : DiscoverCardEvent(VALUE.DISCOVER_SEE_ALL_PAGE, "resource_card_cta", "click")
    class DiscoverResourceCardSaveClick : DiscoverCardEvent(VALUE.DISCOVER_SEE_ALL_PAGE, "resource_card_save", "click")
    class DiscoverResourceCardShareClick : DiscoverCardEvent(VALUE.DISCOVER_SEE_ALL_PAGE, "resource_card_share", "click")
    class DiscoverResourceCardThumbnailClick : DiscoverCardEvent(VALUE.DISCOVER_SEE_ALL_PAGE, "resource_card_thumbnail", "click")
    class DiscoverResourceCardTitleClick : DiscoverCardEvent(VALUE.DISCOVER_SEE_ALL_PAGE, "resource_card_title", "click")
}
