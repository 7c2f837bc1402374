/*
 * Events on the Discover page. The page, its see-all button and its resource cards go through
 * DiscoverCardEvent under the VALUE.DISCOVER_PAGE product group, while collection cards use
 * CollectionCardEvent.
 */
package com.edmodo.app.track

/**
 * The Discover page and the cards on it.
 */
object TrackDiscoverHomePage {
    class DiscoverPageDisplay : DiscoverCardEvent(VALUE.DISCOVER_PAGE, "page", "display")
    class DiscoverPageSeeAllBtnClick : DiscoverCardEvent(VALUE.DISCOVER_PAGE, "see_all_btn", "click")
    class DiscoverResourceCardCtaClick : DiscoverCardEvent(VALUE.DISCOVER_PAGE, "resource_card_cta", "click")
    class DiscoverResourceCardSaveClick : DiscoverCardEvent(VALUE.DISCOVER_PAGE, "resource_card_save", "click")
    class DiscoverResourceCardShareClick : DiscoverCardEvent(VALUE.DISCOVER_PAGE, "resource_card_share", "click")
    class DiscoverResourceCardThumbnailClick : DiscoverCardEvent(VALUE.DISCOVER_PAGE, "resource_card_thumbnail", "click")
    class DiscoverResourceCardTitleClick : DiscoverCardEvent(VALUE.DISCOVER_PAGE, "resource_card_title", "click")
    class DiscoverPageCollectionCtaClick : CollectionCardEvent("collection_cta")
    class DiscoverPageCollectionShareClick : CollectionCardEvent("collection_share")

    /**
     * Collection cards are always clicks, so only the visual element varies; the event carries the
     * collection's id and the card's type.
     */
    abstract class CollectionCardEvent(visualElement: String) : TrackEvent(VALUE.DISCOVER_PAGE, visualElement, "click") {
        fun send(collectionId: Long, cardType: String) = track {
            putLong("collection_id", collectionId)
            putString("card_type", cardType)
        }
    }
}
