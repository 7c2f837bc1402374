/*
 * Extends image attachments with playable sources and display flags; Default builds one from a
 * title, description, thumbnail URL and sources alone.
 */
package com.edmodo.library.ui.attachments.datastructure

import android.net.Uri

/**
 * A playable video attachment. When [isShowThumbnailDirectly] is false the thumbnail comes from
 * the video itself.
 */
interface VideoAttachment : ImageAttachment {
    val isShowThumbnailDirectly: Boolean
    val videoSources: List<VideoSource>?

    /**
     * Whether the player may show this video full screen.
     */
    val isFullscreenAllowed: Boolean
        get() = true

    /**
     * A video known by its sources alone, with a thumbnail image URL.
     */
    class Default(
        title: String?,
        description: String?,
        override val thumbnailUrl: String?,
        override val isFullscreenAllowed: Boolean,
        videoSource: List<VideoSource>?
    ) : VideoAttachment {
        /**
         * Default always reports the video category, the same string as FileIconUtil.VIDEO.
         */
        override val fileCategory: String = "video"
        override val fileTitle: String? = title
        override val fileSubtitle: String? = description
        /**
         * With no local uri, the given thumbnail URL is the only image source.
         */
        override val thumbnailUri: Uri? = null
        override val isShowThumbnailDirectly: Boolean = true
        override val videoSources: List<VideoSource>? = videoSource
    }
}
