/*
 * Sends Discover analytics events through TrackEvent and the sender base classes, and maps a
 * resource id to the sender for that resource's web page. A page event arrives as a resource id
 * plus an event string. pageEventSender builds a new sender for that one call, and sendPageEvent
 * or sendDismissPage invokes it, so nothing is sent when no sender is found. The five fixed ids
 * have sender classes of their own, and any other id falls back to the product group that remote
 * config gives for it.
 */
package com.edmodo.app.track

import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.util.FirebaseRemoteConfigHelper

/**
 * Discover events: its buttons, the pages of its web resources, collections and news videos.
 */
object TrackDiscover {
    private const val DISCOVER = "discover"
    private const val LANDING_PAGE = "landing_page"

    // The resources with pages of their own, by id (as the publisher web page knows them).
    private const val HNP_ID = 23L
    private const val SCHULTE_ID = 24L
    private const val SURVIVOR_ID = 35L
    private const val JUMP_START_ID = 47L
    private const val FIREWORDS_ID = 53L

    class ActionDiscoverAnnouncementDialogClick : LocalHourSender(DISCOVER, "announcement_dialog", "click")
    class ActionDiscoverLearnMoreClick : LocalHourSender(DISCOVER, "learn_more", "click")
    class ActionDiscoverPlayNowClick : LocalHourSender(DISCOVER, "play_now", "click")
    class ActionDiscoverStartNowClick : LocalHourSender(DISCOVER, "start_now", "click")
    class ActionHnpMeditationShareClick : ActionHnpMeditationShareClickSender()
    class CollectionShareBtnEvent : DiscoverCollectionEventSender("collection_share_btn", "click")

    class HnpLandingPage : DiscoverHnpEventSender(LANDING_PAGE)
    class SchulteLandingPage : DiscoverSchulteEventSender(LANDING_PAGE)
    class SurvivorLandingPage : DiscoverSurvivorEventSender(LANDING_PAGE)
    class JumpStartLandingPage : DiscoverJumpStartEventSender(LANDING_PAGE)
    class FirewordsLandingPage : DiscoverFirewordsEventSender(LANDING_PAGE)
    class ResourceContentLandingPage(productGroup: String?) :
        DiscoverResourceContentEventSender(productGroup, LANDING_PAGE)

    class VideoPlay : VideoEvent("play")
    class VideoSave : VideoEvent("save")
    class VideoShare : VideoEvent("share")

    class VideoLike : TrackEvent(DISCOVER, "video", "like") {
        fun send(liked: Boolean, isPromoted: Boolean, messageId: Long) = track {
            putBoolean("liked", liked)
            putBoolean("is_promoted", isPromoted)
            putLong("message_id", messageId)
        }
    }

    /**
     * An event on a news video, with its publisher.
     */
    abstract class VideoEvent(trackingAction: String) : TrackEvent(DISCOVER, "video", trackingAction) {
        /**
         * A null video leaves out both video properties, and a null publisher id leaves out
         * publisher_user_id; the event itself is still sent.
         */
        fun send(publisherUserId: Long?, video: Embed?) = track {
            putLong("publisher_user_id", publisherUserId)
            putLong("video_id", video?.id)
            putString("video_title", video?.title)
        }
    }

    /**
     * An event that a resource's web page reports; resources without a page of their own are
     * not tracked.
     */
    fun sendPageEvent(resourceId: Long, event: String) {
        pageEventSender(resourceId, "page_event")?.invoke(event)
    }

    /**
     * The user left the resource's web page.
     */
    fun sendDismissPage(resourceId: Long) {
        // A dismissal has no event string, so the sender receives null.
        pageEventSender(resourceId, "dismiss_page")?.invoke(null)
    }

    /**
     * Returns the bound send of a new sender. It returns null when the id is not one of the five
     * and remote config gives no product group or an empty one. Example: id 23 yields the Hnp
     * sender with the action "page_event", while an id of 60 whose config has the product group ""
     * yields null, and the caller then sends nothing.
     */
    private fun pageEventSender(resourceId: Long, trackingAction: String): ((String?) -> Unit)? =
        when (resourceId) {
            HNP_ID -> DiscoverHnpEventSender(trackingAction)::send
            SCHULTE_ID -> DiscoverSchulteEventSender(trackingAction)::send
            SURVIVOR_ID -> DiscoverSurvivorEventSender(trackingAction)::send
            JUMP_START_ID -> DiscoverJumpStartEventSender(trackingAction)::send
            FIREWORDS_ID -> DiscoverFirewordsEventSender(trackingAction)::send
            else -> FirebaseRemoteConfigHelper.getDiscoverResourceConfig(resourceId)?.productGroup
                ?.takeIf { it.isNotEmpty() }
                ?.let { DiscoverResourceContentEventSender(it, trackingAction)::send }
        }
}
