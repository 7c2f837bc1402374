/*
 * Parses an embed from the server and adapts it to the attachment row and the video player. The
 * row shows an embed icon and the title, with the source link as its subtitle. videoAttachments
 * turns the player playlist into playable videos, which is what
 * AttachmentsSet.isInlineVideoAttachment checks.
 */
package com.edmodo.app.model.datastructure

import com.edmodo.app.model.datastructure.chat.ChatMessageAttachment
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.attachments.datastructure.VideoSource
import com.fasterxml.jackson.annotation.JsonAlias
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * Embedded web content (an html snippet) attached to a post, for example a publisher's video
 * player. The embed code comes as "content" (older payloads "embeded_code"); a video embed also
 * carries its player playlist.
 */
@Parcelize
@JsonDeserialize
data class Embed(
        override val id: Long = 0,
        override val title: String? = null,
        override val thumbUrl: String? = null,
        @JsonAlias("embeded_code")
        val content: String? = null,
        val originatingLinkUrl: String? = null,
        val jwPlaylist: List<JWPlayerList?>? = null,
        @JsonProperty("saved_to_library")
        var isSavedToLibrary: Boolean = false
) : ChatMessageAttachment, LongIdentifiable {

    /**
     * Null, so no file type text is shown for an embed.
     */
    override val fileTypeDisplayString: String?
        @JsonIgnore get() = null

    override val fileCategory: String
        @JsonIgnore get() = "embed"

    override val fileTitle: String?
        @JsonIgnore get() = title

    override val fileSubtitle: String?
        @JsonIgnore get() = originatingLinkUrl

    /**
     * The playlist entries as playable videos; entries without any media file are left out.
     */
    val videoAttachments: List<VideoAttachment>?
        @JsonIgnore get() = jwPlaylist?.filterNotNull()?.mapNotNull { video ->
            val sources = video.sources?.filterNotNull()?.mapNotNull { source ->
                source.file?.let { VideoSource(mediaType = source.type, translationAccess = null, videoUrl = it) }
            }
            // A null playlist gives null rather than an empty list. An entry whose sources are
            // null, empty or all missing a file is dropped; for example, two entries where one
            // lists only {"file": null} yield one video.
            if (sources.isNullOrEmpty()) {
                null
            } else {
                // Each kept entry becomes one video with every remaining file as a source, keeping
                // that source's MIME type. Fullscreen is always allowed.
                VideoAttachment.Default(
                        title = video.title,
                        description = video.description,
                        thumbnailUrl = video.image,
                        isFullscreenAllowed = true,
                        videoSource = sources
                )
            }
        }
}
