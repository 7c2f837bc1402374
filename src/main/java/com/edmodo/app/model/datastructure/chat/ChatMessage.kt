/*
 * Models a chat message both as the server sends it and as a local draft being sent. The server's
 * messageType string maps to an Int code through TYPE_STRINGS. The attachment getter uses that
 * code to pick the shared post, the first stored attachment, or the draft's own attachment. The
 * draft constructors derive the type string from the attachment's class through typeOf, so a draft
 * and its confirmed copy report the same type.
 */
package com.edmodo.app.model.datastructure.chat

import android.os.Parcelable
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.util.FileUtil
import com.fasterxml.jackson.annotation.JsonIgnore
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * One message of a chat room: a text, an image, a file, a link, an embed or a shared post.
 * [type] is the code screens switch on (0 text, 1 image, 2 file, 3 link, 4 embed, 5 unknown,
 * 6 shared post). A message not yet confirmed by the server has a local id of 0 or below and
 * carries the attachment being sent in [unsentAttachment]. Messages are equal when their ids are.
 */
@Parcelize
data class ChatMessage(
    val id: Long,
    var chatRoomId: Long,
    val messageType: String?,
    val content: Content?,
    val createdAt: Date?,
    val creator: User?,
    @JsonIgnore
    val unsentAttachment: ChatMessageAttachment? = null
) : Parcelable {

    /** A text message about to be sent. */
    constructor(id: Long, chatRoomId: Long, text: String?, createdAt: Date?, creator: User?) :
        this(id, chatRoomId, TYPE_STRINGS[TYPE_TEXT], Content(text), createdAt, creator)

    /** A message about to send [attachment]. */
    constructor(id: Long, chatRoomId: Long, attachment: ChatMessageAttachment, createdAt: Date?, creator: User?) :
        this(id, chatRoomId, TYPE_STRINGS.getOrNull(typeOf(attachment)), null, createdAt, creator, attachment)

    /**
     * Looks the string up in TYPE_STRINGS and returns its index: "post" gives 6, while a null,
     * empty or unrecognised string such as "sticker" gives TYPE_UNKNOWN.
     */
    @get:JsonIgnore
    val type: Int
        get() = TYPE_STRINGS.indexOf(messageType).takeIf { it >= 0 } ?: TYPE_UNKNOWN

    @get:JsonIgnore
    val text: String?
        get() = content?.text

    /** The attachment being sent, else the one the server stored; null for text messages. */
    @get:JsonIgnore
    val attachment: ChatMessageAttachment?
        get() = unsentAttachment ?: when (type) {
            // The shared post itself is returned as the attachment.
            TYPE_POST -> content?.message
            // Text and unknown messages never have an attachment; other types take the first item
            // of the stored set, or null when that item is not a ChatMessageAttachment.
            TYPE_TEXT, TYPE_UNKNOWN -> null
            else -> content?.attachments?.allAttachments?.firstOrNull() as? ChatMessageAttachment
        }

    @get:JsonIgnore
    val isUnsentMessage: Boolean
        get() = id <= 0L

    /**
     * 0 when the creator is missing.
     */
    @get:JsonIgnore
    val creatorId: Long
        get() = creator?.id ?: 0L

    @get:JsonIgnore
    val creatorAvatarUrl: String?
        get() = creator?.smallAvatar

    /**
     * Equality ignores content and type, so a draft and a later copy with the same id count as
     * equal, and so do two drafts that share a local id.
     */
    override fun equals(other: Any?): Boolean = other is ChatMessage && other.id == id

    /**
     * Hashes the id alone to agree with equals.
     */
    override fun hashCode(): Int = id.hashCode()

    /**
     * What a message holds: its text, or its attachments, or the post it shares (shown as the
     * attachment when the post can be one).
     */
    @Parcelize
    data class Content(
        val text: String? = null,
        val attachments: AttachmentsSet? = null,
        val message: Message? = null
    ) : Parcelable

    /**
     * Each TYPE_ constant is the index of its server string in TYPE_STRINGS, so the two must stay
     * in the same order.
     */
    companion object {
        const val TYPE_TEXT = 0
        const val TYPE_IMAGE = 1
        const val TYPE_FILE = 2
        const val TYPE_LINK = 3
        const val TYPE_EMBED = 4
        const val TYPE_UNKNOWN = 5
        const val TYPE_POST = 6

        /** The server's message_type values, indexed by type code; 5 has no string. */
        private val TYPE_STRINGS = listOf("text", "image", "file", "link", "embed", "", "post")

        /**
         * Files are images or files by their extension, a library item is what it holds; cloud
         * drive items are sent as links.
         */
        private fun typeOf(attachment: Attachable?): Int = when (attachment) {
            is LocalFile, is File -> fileTypeOf(attachment.title)
            is EdmodoLibraryItem -> typeOf(attachment.item)
            is Embed -> TYPE_EMBED
            is Link, is GoogleDriveLibraryItem, is OneDriveLibraryItem -> TYPE_LINK
            else -> TYPE_UNKNOWN
        }

        /**
         * Only MEDIA_TYPE_IMAGE makes an image; any other result FileUtil gives for the title
         * makes a plain file.
         */
        private fun fileTypeOf(title: String?): Int =
            if (FileUtil.getMediaTypeFromFileExtension(title) == MEDIA_TYPE_IMAGE) TYPE_IMAGE else TYPE_FILE

        /** The media type FileUtil reports for images. */
        private const val MEDIA_TYPE_IMAGE = 3
    }
}
