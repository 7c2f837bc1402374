/*
 * Groups the moderated-post events, all under the moderated_post product group with a click
 * action.
 */
package com.edmodo.app.track

/**
 * Posts awaiting a moderator: the pending list, approving or denying one, and the notification
 * about one. The post type is message, reply or sub_reply.
 */
object ModeratedPostModule {
    private const val MODERATED_POST = "moderated_post"

    class ModeratedPostApproveClick : PostTypeEvent("approve")
    class ModeratedPostDenyClick : PostTypeEvent("deny")
    class ModeratedPostNotificationClick : PostTypeEvent("notification")
    class ModeratedPostPendingClick : TrackEvent(MODERATED_POST, "pending", "click")

    /**
     * Sends the post's type under "post_type"; subclasses only choose the visual element.
     */
    abstract class PostTypeEvent(visualElement: String) : TrackEvent(MODERATED_POST, visualElement, "click") {
        fun send(postType: String) = track { putString("post_type", postType) }
    }
}
