/*
 * Events on a popular video's detail page, all with the visual element "popular_video_detail" and
 * differing only in the tracking action.
 */
package com.edmodo.app.track

import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource

/**
 * The detail page of a popular video, with the deep link it was opened by.
 */
object TrackDiscoverResourceDetailPage {
    class PopularVideoDetailBack : VideoDetailEvent("back")
    class PopularVideoDetailDisplay : VideoDetailEvent("display")
    class PopularVideoDetailSave : VideoDetailEvent("save")
    class PopularVideoDetailShareInPost : VideoDetailEvent("share_in_post")

    abstract class VideoDetailEvent(trackingAction: String) :
        TrackEvent(VALUE.DISCOVER_RESOURCE_DETAIL_PAGE, "popular_video_detail", trackingAction) {

        /**
         * A null resource drops resource_id and resource_title, and a null link drops
         * deep_link_url.
         */
        fun send(resource: DiscoverSingleResource?, deepLinkUrl: String?) = track {
            putLong("resource_id", resource?.id)
            putString("resource_title", resource?.title)
            putString("deep_link_url", deepLinkUrl)
        }
    }
}
