/*
 * Produces video thumbnails and JW Player playlist data. For thumbnails, the public
 * setOrCreateVideoThumbnail overloads lead into a private routine that names a cache file after
 * the hash of the URL or URI path. It shows that file if it is non-empty and otherwise queues
 * VideoThumbnailService to build it. The frame helpers extract bitmaps through the content
 * resolver, ThumbnailUtils or MediaMetadataRetriever. Separately, attachments of several kinds are
 * converted into PlaylistItem objects, and second counts are formatted as clock strings.
 */
package com.edmodo.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Size
import android.view.View
import android.widget.ImageView
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.VideoThumbnailService
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.JWPlayerList
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.widget.MediaPreviewImageView
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.util.ImageUtil
import com.longtailvideo.jwplayer.media.playlists.MediaSource
import com.longtailvideo.jwplayer.media.playlists.MediaType
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.Locale

object VideoUtil {
    fun setOrCreateVideoThumbnail(
        imageView: View,
        videoUrl: String?
    ) {
        setOrCreateVideoThumbnail(imageView, videoUrl, null)
    }

    fun setOrCreateVideoThumbnail(
        imageView: View,
        videoUri: Uri?
    ) {
        setOrCreateVideoThumbnail(imageView, null, videoUri)
    }

    /**
     * Uses the path or URL with empty request headers; any failure is printed and gives null, and
     * the retriever is released on every path.
     */
    fun getVideoFrameFromVideo(videoUri: String?): Bitmap? {
        var bitmap: Bitmap? = null
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoUri, HashMap())
            bitmap = retriever.getFrameAtTime()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            retriever.release()
        }
        return bitmap
    }

    /**
     * From API 29 the content resolver supplies a 96x96 thumbnail; below that a resolved file path
     * goes through ThumbnailUtils at micro size.
     */
    fun getVideoFrameFromVideo(context: Context, uri: Uri): Bitmap? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val size = Size(96, 96)
                return context.contentResolver.loadThumbnail(uri, size, null)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            val uriPath = FileUtil.getFilePath(context, uri)
            if (!uriPath.isNullOrEmpty()) {
                return ThumbnailUtils.createVideoThumbnail(uriPath, MediaStore.Images.Thumbnails.MICRO_KIND)
            }
        }

        // Reached only when the earlier attempt threw or found no path; after that, only content
        // URIs from the app's own file provider are decoded, and anything else gives null.
        return if (TextUtils.equals("content", uri.scheme) &&
            TextUtils.equals(uri.authority, AppSettings.current.getFileProvider())
        ) {
            val size = Size(96, 96)
            createVideoThumbnail(context, uri, size)
        } else null
    }

    /**
     * Grabs the sync frame nearest the midpoint of the video; any metadata that is missing is read
     * as 0.
     */
    private fun createVideoThumbnail(
        context: Context,
        uri: Uri,
        size: Size
    ): Bitmap? {
        var result: Bitmap? = null
        val retriever = MediaMetadataRetriever()

        try {
            retriever.setDataSource(context, uri)
            val width =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
                    ?: 0
            val height =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
                    ?: 0
            val duration =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
                    ?: 0L

            // A video smaller than the target on both sides keeps its own size, so a 64x48 clip
            // with a 96x96 target is returned unscaled.
            if (size.width > width && size.height > height) {
                result = retriever.getFrameAtTime(
                    duration / 2,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                )
            } else {
                // Scaled frame extraction needs API 27. Below that, the full frame is scaled by
                // target over actual size per axis, so 1920x1080 to 96x96 uses factors 0.05 and
                // about 0.089 and the aspect ratio is not kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    result = retriever.getScaledFrameAtTime(
                        duration / 2,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                        size.width,
                        size.height
                    )
                } else {
                    val frameAtTime = retriever.getFrameAtTime(
                        duration / 2,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                    )
                    val matrix = Matrix()
                    matrix.setScale(size.width / width.toFloat(), size.height / height.toFloat())
                    frameAtTime?.let {
                        result = Bitmap.createBitmap(
                            it,
                            0,
                            0,
                            width,
                            height,
                            matrix,
                            false
                        )
                        it.recycle()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // On API 29 and later the retriever is closed, before that it is released, and any
                // error during cleanup is swallowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    retriever.close()
                } else {
                    retriever.release()
                }
            } catch (ignored: Exception) {
            }
        }
        return result
    }

    /**
     * Equal inputs always give the same decimal String.hashCode name, so a cached thumbnail is
     * found again; different inputs can still share a name.
     */
    fun getHashedFilename(videoUri: String?): String? {
        return if (videoUri.isNullOrEmpty()) null else videoUri.hashCode().toString()
    }

    private fun setOrCreateVideoThumbnail(
        imageView: View,
        videoUrl: String?,
        videoUri: Uri?
    ) {
        if (videoUrl == null && videoUri == null) {
            return
        }
        val isPreview = imageView is MediaPreviewImageView
        // A preview view is cleared and shows its play button before the cache lookup, so an
        // earlier preview does not stay visible while a job runs.
        if (isPreview) {
            (imageView as MediaPreviewImageView).apply {
                setVideoPreview(null)
                showPlayButton()
            }
        }
        val context = imageView.context
        // A non-empty URL takes precedence over the URI, and for a URI only its path is hashed.
        val name = when {
            !videoUrl.isNullOrEmpty() -> getHashedFilename(videoUrl)
            videoUri != null -> getHashedFilename(videoUri.path)
            else -> null
        }
        if (!name.isNullOrEmpty()) {
            val thumbnail = File(context.getCacheDir(), name)
            // A zero-length file counts as missing, so generation is queued again for the same
            // source that produced the name.
            if (thumbnail.exists() && thumbnail.length() > 0) {
                if (isPreview) {
                    (imageView as MediaPreviewImageView).setVideoPreview(thumbnail)
                } else if (imageView is ImageView) {
                    ImageUtil.loadImage(
                        imageView.context, thumbnail, R.drawable.attachment_bg,
                        ImageView.ScaleType.CENTER_CROP, imageView
                    )
                }
            } else if (!videoUrl.isNullOrEmpty()) {
                VideoThumbnailService.enqueueJob(context, videoUrl)
            } else if (videoUri != null) {
                VideoThumbnailService.enqueueJob(context, videoUri)
            }
        }
    }

    /**
     * Order is kept. Embeds add their non-null video attachments, standalone video attachments
     * count only when videoSources is non-null, and other types are skipped.
     */
    fun toVideoAttachments(attachables: List<Attachable?>?): List<VideoAttachment> {
        val videoAttachments: MutableList<VideoAttachment> = ArrayList()

        if (!attachables.isNullOrEmpty()) {
            for (attachable in attachables) {
                if (attachable is Embed) {
                    val embedVideoAttachments =
                        attachable.videoAttachments?.filterNotNull()
                    if (!embedVideoAttachments.isNullOrEmpty()) {
                        videoAttachments.addAll(embedVideoAttachments)
                    }
                } else if (attachable is VideoAttachment) {
                    if (attachable.videoSources != null) {
                        videoAttachments.add(attachable)
                    }
                }
            }
        }

        return videoAttachments
    }

    /**
     * The index counts only non-null playlist entries of the message's first embed; an index at or
     * past their count gives null.
     */
    fun getJWPlayerList(message: Message?, index: Int): JWPlayerList? {
        val embed = VideoUtil.getEmbed(message, 0)
        val jwPlayerList = embed?.jwPlaylist?.filter { it != null }

        return if (jwPlayerList != null && jwPlayerList.size > index) {
            jwPlayerList[index]
        } else {
            null
        }
    }

    /**
     * Returns embeds[0] when the message is non-null, index is non-negative and the embed list is
     * non-empty.
     */
    fun getEmbed(message: Message?, index: Int): Embed? {
        if (message != null && index >= 0) {
            message.attachments?.embeds?.let {
                if (it.isNotEmpty()) {
                    return it[0]
                }
            }
        }

        return null
    }

    /**
     * Files add one item each, library items add one only when they wrap a File, embeds add one
     * per playlist entry that has sources, and other types add nothing.
     */
    fun getPlaylistItems(videoAttachments: List<Attachable?>?): List<PlaylistItem> {
        val items: MutableList<PlaylistItem> = ArrayList()
        videoAttachments?.let {
            for (attachable in videoAttachments) {
                when (attachable) {
                    is com.edmodo.app.model.datastructure.File -> {
                        items.add(convertFileToItem(attachable))
                    }
                    is EdmodoLibraryItem -> {
                        val libraryItem = attachable.item as? com.edmodo.app.model.datastructure.File
                        libraryItem?.let {
                            items.add(convertFileToItem(it))
                        }
                    }
                    is Embed -> {
                        items.addAll(convertEmbedToItems(attachable))
                    }
                }
            }
        }

        return items
    }

    private fun transJWPlayersToItems(jwPlayerLists: List<JWPlayerList?>?): List<PlaylistItem> {
        val items = mutableListOf<PlaylistItem>()
        if (!jwPlayerLists.isNullOrEmpty()) {
            val nonNullList = jwPlayerLists.filter { it != null }
            for (playerList in nonNullList) {
                convertJWPlayerToItem(playerList)?.let {
                    items.add(it)
                }
            }
        }

        return items
    }

    private fun convertEmbedToItems(embed: Embed): List<PlaylistItem> {
        return transJWPlayersToItems(embed.jwPlaylist)
    }

    private fun convertFileToItem(file: com.edmodo.app.model.datastructure.File): PlaylistItem {
        return PlaylistItem.Builder()
            .title(file.title)
            .file(OneDriveUtil.getFixedUrl(file.downloadUrl))
            .build()
    }

    /**
     * A null entry or null sources gives null, while an empty source list still builds an item
     * with no sources.
     */
    private fun convertJWPlayerToItem(jwPlayerList: JWPlayerList?): PlaylistItem? {
        return jwPlayerList?.sources
            ?.filterNotNull()
            ?.map {
                MediaSource.Builder()
                    .file(it.file)
                    .type(getJWPlayerMediaType(it.type))
                    .label(it.label)
                    .build()
            }?.let {
                PlaylistItem.Builder()
                    .sources(it)
                    .description(jwPlayerList.description)
                    .image(jwPlayerList.image)
                    .title(jwPlayerList.title)
                    .mediaId(jwPlayerList.mediaid)
                    .build()
            }
    }

    /**
     * Only the mp4 video and audio MIME types are recognised; every other type is passed on as
     * null.
     */
    private fun getJWPlayerMediaType(mediaType: String?): MediaType? {
        return when (mediaType) {
            "video/mp4", "audio/mp4" -> MediaType.MP4
            else -> null
        }
    }

    /**
     * 3725 seconds splits into 1 hour, 2 minutes and 5 seconds, giving "01:02:05", while 125 gives
     * "02:05". The hours field is not capped at two digits.
     */
    fun getDuration(durationSec: Int): String {
        val second = durationSec.toLong() % 60
        val minute = (durationSec / 60) % 60
        val hour = (durationSec / 60) / 60
        return if (hour > 0) {
            String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second)
        } else {
            String.format(Locale.ENGLISH, "%02d:%02d", minute, second)
        }
    }
}
