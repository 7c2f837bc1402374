/*
 * Makes a link usable as a chat attachment, a library link attachment and a copyable item. The
 * attachment getters map the link's fields onto the file-style display values those interfaces
 * expect. They are JsonIgnore, so they are never written back to the server. isMakeCopy and
 * uniqueFlag are declared in the class body and are neither parceled nor serialized, which leaves
 * them out of the data class's equals, hashCode and copy.
 */
package com.edmodo.app.model.datastructure

import android.net.Uri
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.chat.ChatMessageAttachment
import com.edmodo.app.util.FileUtil
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.edmodo.library.ui.attachments.datastructure.LinkAttachment
import com.fasterxml.jackson.annotation.JsonAlias
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import java.util.UUID

/**
 * A web link attached to a post or message. Links built on the device have id 0; the server
 * sends the address as "link_url" (older payloads as "url") and may extend a publisher's link with
 * its page details.
 */
@Parcelize
@JsonDeserialize
data class Link(
        override val title: String?,
        @JsonAlias("url")
        override val linkUrl: String?,
        override var thumbUrl: String? = null,
        @JsonProperty("default_thumb")
        var isDefaultThumb: Boolean = false,
        override val id: Long = 0,
        val googleDocType: String? = null,
        var description: String? = null,
        val publisherExtend: PublisherExtend? = null
) : ChatMessageAttachment, LinkAttachment, LongIdentifiable, MakeCopyable {

    /**
     * Chosen on the device only. It returns to false whenever a Link is rebuilt from a Parcel or
     * from JSON.
     */
    @IgnoredOnParcel
    @JsonIgnore
    override var isMakeCopy: Boolean = false

    /**
     * A new random value for every instance, including one rebuilt from a Parcel or from JSON or
     * made by copy(). Two equal Links therefore still carry different flags.
     */
    @IgnoredOnParcel
    @JsonIgnore
    override val uniqueFlag: String = UUID.randomUUID().toString()

    /**
     * Always "link", whatever the address points to.
     */
    override val fileCategory: String
        @JsonIgnore get() = "link"

    override val fileTitle: String?
        @JsonIgnore get() = title

    override val fileSubtitle: String?
        @JsonIgnore get() = linkUrl

    /**
     * thumbUrl is a var, so this reflects any later change to the thumbnail.
     */
    override val thumbnailUrl: String?
        @JsonIgnore get() = thumbUrl

    /**
     * Google Docs links are labelled by their document type and Drive links by the title's file
     * type; any other address, or one without a host, is a plain link.
     */
    override val fileTypeDisplayString: String?
        @JsonIgnore get() = when (linkUrl?.let { Uri.parse(it).host }) {
            "docs.google.com" -> googleDocType ?: Edmodo.getStringById(R.string.link)
            "drive.google.com" -> FileUtil.getFileTypeString(title)
            else -> Edmodo.getStringById(R.string.link)
        }

    /**
     * The page details a publisher adds to its link: its user id, a description, the label of the
     * action button and the name of the deep link the action opens.
     */
    @Parcelize
    data class PublisherExtend(
            val id: Long = 0,
            val description: String? = null,
            val actionName: String? = null,
            val deepLinkName: String? = null
    ) : Parcelable
}
