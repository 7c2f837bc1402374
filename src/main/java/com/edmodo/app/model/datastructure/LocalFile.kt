/*
 * Holds a file chosen on the device along with its upload progress, and presents it as a chat,
 * image, video and make-copy attachment. The display properties are all derived from
 * originalFilename, and the thumbnail comes from the local uri instead of a URL. Parcelable is
 * written by hand, so writeToParcel and Creator.createFromParcel must read and write fields in the
 * same order. uniqueFlag gets a random UUID per new instance but survives parcelling unchanged.
 */
package com.edmodo.app.model.datastructure

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.edmodo.app.model.datastructure.chat.ChatMessageAttachment
import com.edmodo.app.util.FileUtil
import com.edmodo.library.core.datastructure.StringIdentifiable
import com.edmodo.library.ui.attachments.datastructure.ImageAttachment
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.attachments.datastructure.VideoSource
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

import java.util.UUID

/**
 * Because uniqueFlag is a constructor property with a random default, two LocalFile objects built
 * from otherwise equal values are not equal under the data-class equals unless the same flag is
 * passed in.
 */
@JsonDeserialize
data class LocalFile(
        override val id: String? = null,
        var uri: Uri? = null,
        var s3Filename: String? = null,
        val originalFilename: String? = null,
        val fileType: String? = null,
        var size: Long = 0L,
        override var thumbUrl: String? = null,
        var thumbnailFile: java.io.File? = null,
        var isUploaded: Boolean,
        var uploadPercentage: Int = -1,
        @JsonIgnore override var isMakeCopy: Boolean = false,
        @JsonIgnore override val uniqueFlag: String = UUID.randomUUID().toString()
) : Parcelable, ChatMessageAttachment, StringIdentifiable, VideoAttachment, ImageAttachment, MakeCopyable {

    /**
     * Leaves s3Filename, fileType and both thumbnails null, with isUploaded false,
     * uploadPercentage -1 and a fresh uniqueFlag.
     */
    constructor(id: String?, uri: Uri?, originalFilename: String?, size: Long)
            : this(id, uri, null, originalFilename, null, size, null, null, false)

    /**
     * Same defaults as the shorter constructor, but also takes the S3 name and file type.
     */
    constructor(id: String?, uri: Uri?, s3Filename: String?, originalFilename: String?, fileType: String?, size: Long)
            : this(id, uri, s3Filename, originalFilename, fileType, size, null, null, false)

    @get:JsonIgnore
    override val title: String?
        get() = originalFilename

    @get:JsonIgnore
    override val fileTypeDisplayString: String?
        get() = FileUtil.getFileTypeString(originalFilename)

    @get:JsonIgnore
    override val fileCategory: String?
        get() = com.edmodo.library.ui.util.FileUtil.getFileCategory(originalFilename)

    @get:JsonIgnore
    override val fileTitle: String?
        get() = originalFilename

    @get:JsonIgnore
    override val fileSubtitle: String?
        get() = fileTypeDisplayString

    @get:JsonIgnore
    override val thumbnailUrl: String?
        get() = null

    @get:JsonIgnore
    override val thumbnailUri: Uri?
        get() = uri

    override val isShowThumbnailDirectly: Boolean
        get() = false

    /**
     * Only files whose category is "video" get a source, a single one that plays the local uri
     * with a MIME type derived from it; any other category gives null.
     */
    override val videoSources: List<VideoSource>?
        get() = when (fileCategory) {
            "video" -> listOf(VideoSource(FileUtil.getMimeType(uri), "", null, uri))
            else -> null
        }

    // === Parcelable implementations ===
    override fun describeContents(): Int = 0

    /**
     * Booleans are written as 1 or 0 and the thumbnail file goes through Serializable; adding or
     * reordering a field here needs the same change in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(uri, flags)
        dest.writeString(s3Filename)
        dest.writeString(originalFilename)
        dest.writeString(fileType)
        dest.writeLong(size)
        dest.writeString(thumbUrl)
        dest.writeSerializable(thumbnailFile)
        dest.writeInt(if (isUploaded) 1 else 0)
        dest.writeInt(uploadPercentage)
        dest.writeInt(if (isMakeCopy) 1 else 0)
        dest.writeString(uniqueFlag)
    }

    class Creator : Parcelable.Creator<LocalFile> {

        /**
         * Reads in exactly the write order; the non-null assertion on uniqueFlag holds because
         * writeToParcel always writes a non-null flag.
         */
        override fun createFromParcel(source: Parcel): LocalFile {
            return LocalFile(
                    id = source.readString(),
                    uri = source.readParcelable(LocalFile::class.java.classLoader),
                    s3Filename = source.readString(),
                    originalFilename = source.readString(),
                    fileType = source.readString(),
                    size = source.readLong(),
                    thumbUrl = source.readString(),
                    thumbnailFile = source.readSerializable() as java.io.File?,
                    isUploaded = source.readInt() != 0,
                    uploadPercentage = source.readInt(),
                    isMakeCopy = source.readInt() != 0,
                    uniqueFlag = source.readString()!!)
        }

        override fun newArray(size: Int): Array<LocalFile?> = arrayOfNulls(size)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LocalFile> = Creator()
    }
}
