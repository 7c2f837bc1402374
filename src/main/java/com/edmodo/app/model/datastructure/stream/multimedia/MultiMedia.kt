/*
 * Holds one media item's id, URLs, pixel size, type string and timestamps, and lets the same
 * object be read by Jackson, shown as an attachment and sent between Android components as a
 * Parcelable. Its attachment fields all come from two sources: the title, built from the id and
 * the URL, and thumbUrl. The parcel has no field names, so writeToParcel and CREATOR must use the
 * same field order and types.
 */
package com.edmodo.app.model.datastructure.stream.multimedia

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.util.UrlUtil
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.edmodo.library.ui.attachments.datastructure.ImageAttachment
import com.edmodo.library.ui.util.FileUtil
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.Date

@JsonDeserialize
data class MultiMedia(
        override val id: Long,
        val url: String?,
        val thumbUrl: String?,
        val width: Int = 0,
        val height: Int = 0,
        val itemType: String?,
        val createdAt: Date? = null,
        val updatedAt: Date? = null

) : Attachable, ImageAttachment, LongIdentifiable, Parcelable {

    override val title: String
        get() {
            // Only a positive id adds a prefix. For example, id 42 with a last path segment of
            // "cat.png" gives "42-cat.png", and id 0 gives just "cat.png". If parsing yields no
            // segment, "undefined.gif" is used.
            val formattedId = if (id > 0) "$id-" else ""
            val url = UrlUtil.parse(url)
            val formattedTitle = url?.lastPathSegment ?: "undefined.gif"
            return "$formattedId$formattedTitle"
        }

    override val fileCategory: String
        get() = FileUtil.getFileCategory(title)

    override val fileTitle: String
        get() = title

    override val fileSubtitle: String?
        get() = null
    override val thumbnailUrl: String?
        get() = thumbUrl

    override val thumbnailUri: Uri
        get() = Uri.parse(thumbnailUrl)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiMedia> {
            override fun createFromParcel(source: Parcel) = MultiMedia(
                    source.readLong(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readSerializable() as Date?,
                    source.readSerializable() as Date?
            )

            override fun newArray(size: Int): kotlin.Array<MultiMedia?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * Fields go out in constructor order to match the reads in createFromParcel. The dates are
     * written as Serializable so that a null date reads back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(url)
        dest.writeString(thumbUrl)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeString(itemType)
        dest.writeSerializable(createdAt)
        dest.writeSerializable(updatedAt)
    }
}
