/*
 * Follow and unfollow clicks on a publisher in the Discover video list; each sends the publisher's
 * user id, which is left out when null.
 */
package com.edmodo.app.track

/**
 * Following a video publisher from the Discover video list.
 */
object TrackDiscoverVideoList {
    class FollowBtn : PublisherEvent("follow_btn")
    class UnFollowBtn : PublisherEvent("unfollow_btn")

    abstract class PublisherEvent(visualElement: String) :
        TrackEvent(VALUE.DISCOVER_VIDEO_LIST_PAGE, visualElement, "click") {

        fun send(publisherUserId: Long?) = track { putLong("publisher_user_id", publisherUserId) }
    }
}
