/*
 * Models an activity studio item that the app reads from JSON with Jackson, shows as a chat or
 * stream attachment, and passes between Android components as a Parcelable. The JSON-ignored
 * getters derive their display values from the title and a string resource instead of storing
 * them.
 */
package com.edmodo.app.model.datastructure

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.chat.ChatMessageAttachment
import com.edmodo.app.model.datastructure.stream.MessageContent
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonDeserialize
data class ActivityStudio(
        override val id: Long = 0,
        override val title: String? = null,
        val messageId: Long = 0,
        val activityType: String? = null,
        val isLive: Boolean = false,
        val url: String? = null,
        val asCode: String? = null,
        override val thumbUrl: String? = null

): Parcelable, ChatMessageAttachment, LongIdentifiable, MessageContent {

    override val fileTypeDisplayString: String
        @JsonIgnore get() = Edmodo.getStringById(R.string.jumpstart_activity_studio)

    override val fileTitle: String?
        @JsonIgnore get() = title

    override val fileSubtitle: String
        @JsonIgnore get() = Edmodo.getStringById(R.string.jumpstart_activity_studio)

    override val contentText: String?
        @JsonIgnore get() =  title

    override val fileCategory: String
        @JsonIgnore get() = "file"

    override val contentType: Int
        @JsonIgnore get() = 26

    override fun describeContents() = 0

    /**
     * Field order here is the wire format. createFromParcel reads the same eight values in the
     * same order, so adding or moving a field means changing both methods.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(id)
            writeString(title)
            writeLong(messageId)
            writeString(activityType)
            // isLive is written as 1 or 0 and read back as readInt() != 0.
            writeInt(if (isLive) 1 else 0)
            writeString(url)
            writeString(asCode)
            writeString(thumbUrl)
        }
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<ActivityStudio> {
            override fun createFromParcel(parcel: Parcel): ActivityStudio {
                return with(parcel) {
                    ActivityStudio(
                            readLong(),
                            readString(),
                            readLong(),
                            readString(),
                            readInt() != 0,
                            readString(),
                            readString(),
                            readString()
                    )
                }
            }

            override fun newArray(size: Int) = arrayOfNulls<ActivityStudio>(size)
        }

    }
}
