/*
 * Sketchpad events under VALUE.PRODUCT_GROUP with the element "sketch". SketchEvent's putPostType
 * writes the post type and the four slots, so each send only calls it inside track. The posted
 * event first checks that the attachment is a sketch.
 */
package com.edmodo.app.track

import com.edmodo.app.model.datastructure.Attachable

/**
 * The sketchpad: opened, a sketch attached, a sketch posted. Besides the post type, each event
 * fills the slots p0 to p3 with the product group, the user type, the event and the post type.
 */
object TrackSketch {
    /**
     * How the sketchpad names the files it draws to.
     */
    private const val SKETCH_FILE_NAME_PREFIX = "Sketchpad"

    class SketchOnPadOpened : SketchEvent(VALUE.TRACKING_EVENT_STARTED) {
        fun send(postType: String?) = track { putPostType(postType) }
    }

    class SketchAttached : SketchEvent(VALUE.TRACKING_EVENT_ATTACHED) {
        fun send(postType: String?) = track { putPostType(postType) }
    }

    class SketchOnItemPosted : SketchEvent(VALUE.TRACKING_EVENT_POSTED) {
        /**
         * Sent only when the posted attachment is a sketch, told by its file name.
         */
        fun send(postType: String?, postId: Long, attachment: Attachable?) {
            // A null attachment or title, or a title such as "photo.png", sends nothing, while
            // "Sketchpad1.png" is tracked.
            if (attachment?.title?.startsWith(SKETCH_FILE_NAME_PREFIX) == true) {
                track {
                    putPostType(postType)
                    putLong("post_id", postId)
                }
            }
        }
    }

    /**
     * trackingEvent is kept as a field so that putPostType can repeat the tracking action in p2.
     */
    abstract class SketchEvent(private val trackingEvent: String) :
        TrackEvent(VALUE.PRODUCT_GROUP, "sketch", trackingEvent) {

        protected fun putPostType(postType: String?) {
            putString("post_type", postType)
            putString("p0", VALUE.PRODUCT_GROUP)
            // The user type is read from the shared user properties at the time of sending.
            putString("p1", MatomoTracker.userProperties.get("user_type"))
            putString("p2", trackingEvent)
            putString("p3", postType)
        }
    }
}
