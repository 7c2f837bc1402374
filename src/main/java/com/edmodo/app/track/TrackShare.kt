/*
 * Post-sharing events under "share", each of which carries the post's message id. The in-app and
 * social variants add the hashtags as one comma-joined string.
 */
package com.edmodo.app.track

/**
 * Sharing a post: the share button, sharing it inside the app and to social sites.
 */
object TrackShare {
    private const val SHARE = "share"

    class SharePostButtonClick : TrackEvent(SHARE, "share_post_button", "click") {
        fun send(messageId: Long, previousPage: String?) = track {
            putLong("message_id", messageId)
            putString("previous_page", previousPage)
        }
    }

    class SharePostToEdmodoButtonClick : TrackEvent(SHARE, "share_post_in_app_button", "click") {
        /**
         * @param shareTarget who it is shared with: [VALUE.ALL_TEACHERS] to [VALUE.GROUP], 0 else
         */
        fun send(messageId: Long, shareTarget: Int, groupIds: List<Long>, previousPage: String?, hashtags: List<String>?) = track {
            putLong("message_id", messageId)
            // The target is sent as the text of its number.
            putInt("share_target", shareTarget)
            // Group ids are always sent, so [4, 9] gives "4,9" and an empty list gives an empty
            // string.
            putString("group_ids", groupIds.joinToString(","))
            putString("previous_page", previousPage)
            // Null hashtags leave the property out, unlike an empty list.
            putString("hashtags", hashtags?.joinToString(","))
        }
    }

    class SharePostToFacebookButtonClick : SocialShareEvent("share_post_to_facebook_button")
    class SharePostToTwitterButtonClick : SocialShareEvent("share_post_to_twitter_button")

    /**
     * Facebook and Twitter differ only in the visual element.
     */
    abstract class SocialShareEvent(visualElement: String) : TrackEvent(SHARE, visualElement, "click") {
        fun send(messageId: Long, hashtags: List<String>?) = track {
            putLong("message_id", messageId)
            putString("hashtags", hashtags?.joinToString(","))
        }
    }
}
