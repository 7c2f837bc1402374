/*
 * Builds a stream post from JSON and from parcels, and works out what the stream shows from it.
 * fromJson is the Jackson entry point. It turns the "content_type" node into a code with
 * contentTypeOf, then hands that code to contentOf so the content is read as a Poll, TimelineItem
 * or Note. The getters read through content first: attachments, nestedItemType and the search
 * fields prefer what the content holds over the post's own fields. writeToParcel and CREATOR must
 * stay in step, field for field.
 */
package com.edmodo.app.model.datastructure.stream

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.chat.ChatMessageAttachment
import com.edmodo.app.model.datastructure.notifications.NotificationTarget
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.search.SearchResult
import com.edmodo.library.util.JsonUtil
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.JsonNode
import java.util.Date

/**
 * A post of a stream. The server names its kind in "content_type" ([contentType] is its
 * [ApiTypes] code) and sends the matching content: a note's text, a poll, or a timeline entry
 * for an assignment, quiz, event or task. Attachments come with the content or beside it.
 * A post can itself be attached to another post (a shared post) and is found by search.
 */
@JsonDeserialize
data class Message(
        override val id: Long = 0,
        val contentType: Int = ApiTypes.NOTE,
        override var content: MessageContent? = null,
        override val creator: User? = null,
        override var recipients: RecipientList? = null,
        @get:JsonProperty("attachments")
        private val messageAttachments: AttachmentsSet? = null,
        val createdAt: Date? = null,
        override var numReactions: Int = 0,
        var numReplies: Int = 0,
        @JsonProperty("user_reacted")
        override var isUserReacted: Boolean = false,
        @get:JsonProperty("reaction_id")
        override val defaultReactionId: String? = null,
        val lastReplies: List<Reply?>? = null,
        @get:JsonProperty("moderated")
        val isModerated: Boolean = false,
        @get:JsonProperty("public")
        val isPublic: Boolean = false,
        @get:JsonProperty("promoted")
        val isPromotedMessage: Boolean = false,
        val shareUrl: String? = null,
        val canRenderHashTag: Boolean = false,
        val canLinkToPost: Boolean = false,
        val canAttachGif: Boolean = false,
        override val type: String? = null,
        @JsonIgnore
        override var reactionId: String? = null
) : BaseMessage, Reactable, ChatMessageAttachment, SearchResult, NotificationTarget {

    /**
     * The code is written out under "content_type" as its name, so a stored post carries the name,
     * and contentTypeOf maps it back to the same code when the post is read again.
     */
    @get:JsonProperty("content_type")
    val contentTypeName: String
        get() = ApiTypes.toString(contentType)

    /**
     * A timeline entry's attachments, else the content's own, else the ones sent beside it.
     */
    override val attachments: AttachmentsSet?
        @JsonIgnore get() = when (val item = content) {
            is TimelineItem -> item.attachments
            is AttachmentsContent -> item.attachments ?: messageAttachments
            else -> messageAttachments
        }

    /**
     * The kind of row the post is shown as: the content's own kind (a timeline entry's type, an
     * alert or a note), or the post's kind without content.
     */
    override val nestedItemType: Int
        /**
         * A Note built by contentOf carries the post's code, so a kind the app has no model for
         * still reaches the view under its own code. Only a post with no content falls back to
         * contentType here.
         */
        @JsonIgnore get() = content?.contentType ?: contentType


    /**
     * An announcement shown as a post is liked through the announcement service.
     */
    override val reactionType: String?
        @JsonIgnore get() = if (contentType == ApiTypes.ANNOUNCEMENT) "announcement" else null

    /**
     * Goes by nestedItemType, so a post counts as an assignment or quiz by the kind its content
     * reports, not by the post's own code.
     */
    val isAssignment: Boolean
        @JsonIgnore get() = nestedItemType == ApiTypes.ASSIGNMENT

    val isQuiz: Boolean
        @JsonIgnore get() = nestedItemType == ApiTypes.QUIZ

    /**
     * The first of the post's recipients (users, then groups, then communities).
     */
    val firstRecipient: BaseRecipient?
        @JsonIgnore get() = recipients?.allRecipients?.firstOrNull()

    /**
     * The post's first link that a publisher extended with its page details.
     */
    val publisherLink: Link?
        @JsonIgnore get() = attachments?.links?.firstOrNull { it?.publisherExtend != null }

    /**
     * True exactly when some link has publisherExtend set; null links are skipped.
     */
    val isPublisherLink: Boolean
        @JsonIgnore get() = publisherLink != null

    /**
     * The images to page through in the photo viewer; empty when there are none.
     */
    val attachmentsForImagePreviewNotNull: List<File>
        /**
         * Goes through the attachments getter, so a timeline entry's images win. A timeline entry
         * with null attachments gives an empty list even when the post sent images beside it.
         */
        @JsonIgnore get() = attachments?.imageAttachments.orEmpty()

    /**
     * title and searchResultTitle both give contentText, so the shared-post card and the search
     * row show the same text.
     */
    override val title: String?
        @JsonIgnore get() = contentText

    /**
     * A shared post is shown with its first image.
     */
    override val thumbUrl: String?
        @JsonIgnore get() = attachments?.imageAttachments?.firstOrNull()?.thumbUrl

    /**
     * The label shown for a shared post or search result, taken from the app's string resources.
     */
    override val fileTypeDisplayString: String
        @JsonIgnore get() = Edmodo.getStringById(R.string.post)

    override val searchResultTitle: String?
        @JsonIgnore get() = contentText

    /**
     * The search row shows the author's formal name under the text and the author's large avatar
     * as its image.
     */
    override val searchResultDescription: String?
        @JsonIgnore get() = creator?.formalName

    override val searchResultThumb: String?
        @JsonIgnore get() = creator?.largeAvatar

    override val defaultImageResourceId: Int
        @JsonIgnore get() = R.drawable.default_profile_pic

    override val thumbnailType: Int
        @JsonIgnore get() = SearchResult.THUMBNAIL_TYPE_IMAGE

    override fun describeContents() = 0

    /**
     * Fields are written in exactly the order createFromParcel reads them. Adding, removing or
     * moving a field means changing both, or every later read gets the wrong value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeInt(contentType)
        dest.writeParcelable(content, flags)
        dest.writeParcelable(creator, flags)
        dest.writeParcelable(recipients, flags)
        // The raw field is written, not the attachments getter. The getter is worked out again
        // from content after reading.
        dest.writeParcelable(messageAttachments, flags)
        dest.writeSerializable(createdAt)
        dest.writeInt(numReactions)
        dest.writeInt(numReplies)
        // The seven booleans go out as one list: index 0 user reacted, 1 moderated, 2 public, 3
        // promoted, 4 hash tags, 5 link to post, 6 gif.
        dest.writeList(listOf(isUserReacted, isModerated, isPublic, isPromotedMessage, canRenderHashTag, canLinkToPost, canAttachGif))
        dest.writeString(defaultReactionId)
        dest.writeList(lastReplies)
        dest.writeString(shareUrl)
        dest.writeString(type)
        dest.writeString(reactionId)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Message> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): Message {
                // Message's class loader lets readParcelable find the content, user, recipient and
                // attachment classes named in the parcel.
                val loader = Message::class.java.classLoader
                val id = source.readLong()
                val contentType = source.readInt()
                val content = source.readParcelable<MessageContent>(loader)
                val creator = source.readParcelable<User>(loader)
                val recipients = source.readParcelable<RecipientList>(loader)
                val attachments = source.readParcelable<AttachmentsSet>(loader)
                val createdAt = source.readSerializable() as Date?
                val numReactions = source.readInt()
                val numReplies = source.readInt()
                val flags = source.readArrayList(loader) as List<Boolean>
                // The remaining reads sit inside the argument list. Kotlin evaluates arguments
                // left to right, so defaultReactionId, lastReplies, shareUrl, type and reactionId
                // are read between the flags in the same order writeToParcel wrote them.
                return Message(id, contentType, content, creator, recipients, attachments, createdAt,
                        numReactions, numReplies, flags[0], source.readString(),
                        source.readArrayList(loader) as List<Reply?>?, flags[1], flags[2], flags[3],
                        source.readString(), flags[4], flags[5], flags[6], source.readString(), source.readString())
            }

            override fun newArray(size: Int): Array<Message?> = arrayOfNulls(size)
        }

        /**
         * The code of a "content_type": the server's name, or the code itself as written when a
         * post is stored.
         */
        private fun contentTypeOf(node: JsonNode?): Int = when {
            // A missing or JSON null content_type means a note.
            node == null || node.isNull -> ApiTypes.NOTE
            // A number is the code itself. Text is tried as a number first, so "7" gives 7 without
            // going through ApiTypes.fromString; only other text, such as a kind's name, is looked
            // up.
            node.isNumber -> node.asInt()
            else -> node.asText().toIntOrNull() ?: ApiTypes.fromString(node.asText())
        }

        /**
         * Reads the content the way its kind needs; kinds without a model of their own are read
         * as a note's text, keeping their code.
         */
        private fun contentOf(contentType: Int, node: JsonNode?): MessageContent? {
            // Content that is missing, null or not a JSON object, such as a bare string, leaves
            // the post without content, so the getters fall back to the post's own fields.
            if (node == null || !node.isObject) {
                return null
            }
            val mapper = JsonUtil.mapper
            // The code picks the class, not the JSON's shape. Jackson ignores Note.contentType,
            // which therefore reads as NOTE; the copy sets it to the post's code, so an ALERT post
            // gives a Note whose contentType is ALERT.
            return when (contentType) {
                ApiTypes.POLL -> mapper.treeToValue(node, Poll::class.java)
                // Assignments, events, quizzes, tasks and plain timeline items all share
                // TimelineItem.
                ApiTypes.ASSIGNMENT, ApiTypes.EVENT, ApiTypes.QUIZ, ApiTypes.TASK, ApiTypes.TIMELINE_ITEM ->
                    mapper.treeToValue(node, TimelineItem::class.java)
                else -> mapper.treeToValue(node, Note::class.java).copy(contentType = contentType)
            }
        }

        /**
         * Jackson builds every Message through this method. Each missing number or flag becomes 0
         * or false, matching the constructor defaults.
         */
        @JvmStatic
        @JsonCreator
        fun fromJson(
                @JsonProperty("id") id: Long?,
                @JsonProperty("content_type") contentType: JsonNode?,
                @JsonProperty("content") content: JsonNode?,
                @JsonProperty("creator") creator: User?,
                @JsonProperty("recipients") recipients: RecipientList?,
                @JsonProperty("attachments") attachments: AttachmentsSet?,
                @JsonProperty("created_at") createdAt: Date?,
                @JsonProperty("num_reactions") numReactions: Int?,
                @JsonProperty("num_replies") numReplies: Int?,
                @JsonProperty("user_reacted") userReacted: Boolean?,
                @JsonProperty("reaction_id") reactionId: String?,
                @JsonProperty("last_replies") lastReplies: List<Reply?>?,
                @JsonProperty("moderated") isModerated: Boolean?,
                @JsonProperty("public") isPublic: Boolean?,
                @JsonProperty("promoted") isPromotedMessage: Boolean?,
                @JsonProperty("share_url") shareUrl: String?,
                @JsonProperty("can_render_hash_tag") canRenderHashTag: Boolean?,
                @JsonProperty("can_link_to_post") canLinkToPost: Boolean?,
                @JsonProperty("can_attach_gif") canAttachGif: Boolean?,
                @JsonProperty("type") type: String?
        ): Message {
            // The code must come first, because contentOf needs it to choose the content's class.
            val code = contentTypeOf(contentType)
            return Message(id ?: 0, code, contentOf(code, content), creator, recipients, attachments, createdAt,
                    numReactions ?: 0, numReplies ?: 0, userReacted ?: false, reactionId, lastReplies,
                    isModerated ?: false, isPublic ?: false, isPromotedMessage ?: false, shareUrl,
                    canRenderHashTag ?: false, canLinkToPost ?: false, canAttachGif ?: false, type)
        }
    }
}
