/*
 * Declares the concrete event types the app sends. Each one is a class, so callers create an
 * instance and call its send.
 */
package com.edmodo.app.track

import com.edmodo.app.model.datastructure.stream.FeedCard

/**
 * Page views of the main screens, and notification, marketing and ad events.
 */
object TrackAction {
    private const val MOBILE_PAGES = "mobile_pages"
    private const val DISPLAY = "display"

    /**
     * Page displays under mobile_pages; each sends the device's local hour as its only property of
     * its own.
     */
    class ActionAssignmentCenterReview : LocalHourSender(MOBILE_PAGES, "assignment_center_review", DISPLAY)
    class ActionBackPack : LocalHourSender(MOBILE_PAGES, "backpack", DISPLAY)
    class ActionClassListNavbarDisplay : LocalHourSender(MOBILE_PAGES, "class_list_navbar", DISPLAY)
    class ActionClassStream : LocalHourSender(MOBILE_PAGES, "class_stream", DISPLAY)
    class ActionLibrary : LocalHourSender(MOBILE_PAGES, "library", DISPLAY)
    class ActionProfile : LocalHourSender(MOBILE_PAGES, "profile", DISPLAY)
    class ActionSetting : LocalHourSender(MOBILE_PAGES, "settings", DISPLAY)
    class ActionStreamNavbarDisplay : LocalHourSender(MOBILE_PAGES, "stream_navbar", DISPLAY)
    class ActionNotificationNewTopicClick : LocalHourSender("notifications", "new_topic", "click")

    /**
     * The tracking action carries the setting's state, either enabled or disabled.
     */
    class ActionDeviceNotificationSettingEnable : ActionDeviceNotificationSettingSender("enabled")
    class ActionDeviceNotificationSettingDisable : ActionDeviceNotificationSettingSender("disabled")
    /**
     * Plain subclasses that make the abstract ad senders instantiable.
     */
    class ActionGotAd : ActionAdsSuccessSender()
    class ActionNoAd : ActionAdsFailedSender()

    /**
     * Marketing-notification events that differ only in their visual element and action.
     */
    class ActionMarketBellNotificationClick : MarketingEvent(VALUE.BELL_NOTIFICATION, "click")
    class ActionMarketCtaClick : MarketingEvent("cta", "click")
    class ActionMarketMarketDisplay : MarketingEvent("market", DISPLAY)

    class ActionFeedCardDisplaySender : TrackEvent(VALUE.HOME_PAGE, VALUE.HOME_PAGE_CARD, DISPLAY) {
        /**
         * Sends the card's promotion headline, and passes null when the card or its promotion is
         * missing.
         */
        fun send(feedCard: FeedCard?) = track { putString("headline", feedCard?.promotion?.headline) }
    }

    /**
     * An event on a marketing notification: which notification and which campaign.
     */
    abstract class MarketingEvent(visualElement: String, trackingAction: String) :
        TrackEvent(VALUE.MARKETING_NOTIFICATION, visualElement, trackingAction) {

        /**
         * Passes the notification and campaign fields through unchanged, each under its own key.
         */
        fun send(notificationId: Long?, campaignType: String?, campaignId: Long?, campaignTitle: String?) = track {
            putLong("notification_id", notificationId)
            putString("campaign_type", campaignType)
            putLong("campaign_id", campaignId)
            putString("campaign_title", campaignTitle)
        }
    }
}
