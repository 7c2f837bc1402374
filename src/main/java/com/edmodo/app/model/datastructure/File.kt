/*
 * Models a server file and serves at once as an attachment row, an image for the viewer and a
 * video for the player. The row text comes from the file name: title and row title are the name,
 * and the subtitle is its type string. Two fields declared in the body are ignored by data class
 * equals, hashCode and copy. The file parcels itself by hand, field by field.
 */
package com.edmodo.app.model.datastructure

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.chat.ChatMessageAttachment
import com.edmodo.app.util.FileUtil
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.edmodo.library.ui.attachments.datastructure.ImageAttachment
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.attachments.datastructure.VideoSource
import com.fasterxml.jackson.annotation.JsonAlias
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.UUID

/**
 * A file stored on the server. A file that was just uploaded has no server id yet (0) and no
 * download url, only the name it got in S3. The server sends the url as "download_url" (older
 * payloads as "file_url").
 */
@JsonDeserialize
data class File(
        val fileName: String?,
        val s3Name: String? = null,
        val size: Long = 0,
        override var thumbUrl: String? = null,
        override val id: Long = 0,
        @JsonAlias("file_url")
        val downloadUrl: String? = null,
        val fileType: String? = null,
        val attachmentId: Long? = null
) : ChatMessageAttachment, LongIdentifiable, ImageAttachment, VideoAttachment, MakeCopyable {

    /**
     * Kept out of JSON and out of data class equality; copy() resets it to false, but parcelling
     * carries it across.
     */
    @JsonIgnore
    override var isMakeCopy: Boolean = false

    /**
     * A new random value for every instance, including copies and instances read from a parcel,
     * because it is neither parcelled nor a constructor field. Two equal files therefore still
     * have different flags.
     */
    @JsonIgnore
    override val uniqueFlag: String = UUID.randomUUID().toString()

    override val title: String?
        @JsonIgnore get() = fileName

    /**
     * Comes from the app's FileUtil, while fileCategory below comes from the library's FileUtil of
     * the same name.
     */
    override val fileTypeDisplayString: String?
        @JsonIgnore get() = FileUtil.getFileTypeString(fileName)

    override val fileCategory: String?
        @JsonIgnore get() = com.edmodo.library.ui.util.FileUtil.getFileCategory(fileName)

    override val fileTitle: String?
        @JsonIgnore get() = fileName

    override val fileSubtitle: String?
        @JsonIgnore get() = fileTypeDisplayString

    override val thumbnailUrl: String?
        @JsonIgnore get() = thumbUrl

    /**
     * Parsed again on every read; null when there is no thumbnail url.
     */
    override val thumbnailUri: Uri?
        @JsonIgnore get() = thumbUrl?.let { Uri.parse(it) }

    override val isShowThumbnailDirectly: Boolean
        @JsonIgnore get() = false

    /**
     * Only a video file with a download url can be played; it streams from that url.
     */
    override val videoSources: List<VideoSource>?
        @JsonIgnore get() = if (fileCategory == "video" && downloadUrl != null) {
            // For example, "clip.mp4" with a download url gives one source built from its
            // extension and that url; a just-uploaded video without a url gives null.
            listOf(VideoSource(FileUtil.getFileExtension(fileName), "", downloadUrl, null))
        } else {
            null
        }

    override fun describeContents() = 0

    /**
     * createFromParcel reads the fields back in this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileName)
        dest.writeString(s3Name)
        dest.writeLong(size)
        dest.writeString(thumbUrl)
        dest.writeLong(id)
        dest.writeString(downloadUrl)
        dest.writeString(fileType)
        // writeValue is used because attachmentId may be null; readValue gives back a Long or
        // null.
        dest.writeValue(attachmentId)
        // Written last and applied after construction, because isMakeCopy is not a constructor
        // parameter.
        dest.writeInt(if (isMakeCopy) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<File> {
        override fun createFromParcel(source: Parcel): File = File(
                fileName = source.readString(),
                s3Name = source.readString(),
                size = source.readLong(),
                thumbUrl = source.readString(),
                id = source.readLong(),
                downloadUrl = source.readString(),
                fileType = source.readString(),
                attachmentId = source.readValue(Long::class.java.classLoader) as Long?
        ).apply { isMakeCopy = source.readInt() != 0 }

        override fun newArray(size: Int): Array<File?> = arrayOfNulls(size)
    }
}
