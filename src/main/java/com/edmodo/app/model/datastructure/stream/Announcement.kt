/*
 * Models an announcement read from JSON and parcelled by Parcelize, with reaction counts and ids
 * that make it a Reactable. postAs chooses the sender name: "school", "district" and
 * "enterprise_account" take it from the creator's school, district or institution account, and any
 * other value, null included, uses the creator's formal name. The picture follows only "school"
 * and "district", so "enterprise_account" shows the creator's own large avatar. toMessage copies
 * the fields into a Message of type ANNOUNCEMENT, wrapping the text and attachments in a Note so
 * post views can show it. The copy's counters are separate values, so changing them leaves the
 * announcement as it was.
 */
package com.edmodo.app.model.datastructure.stream

import android.os.Parcelable
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.recipients.User
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * An announcement of a school, district or institution to its members. Its author posts it as
 * themselves ([postAs] "personal") or in the name of their "school", "district" or
 * "enterprise_account"; the sender shown follows that choice.
 */
@Parcelize
@JsonDeserialize
data class Announcement(
        override val id: Long = 0,
        val content: Content? = null,
        val creator: User? = null,
        val createdAt: Date? = null,
        val postAs: String? = null,
        var numReplies: Int = 0,
        override var numReactions: Int = 0,
        @JsonProperty("user_reacted")
        override var isUserReacted: Boolean = false,
        @JsonProperty("reaction_id")
        override val defaultReactionId: String? = null,
        @JsonProperty("can_reply")
        val isCanReply: Boolean = false,
        @JsonIgnore
        override var reactionId: String? = null
) : Reactable, Parcelable {


    /**
     * A fixed type string for this kind of Reactable. reactionId is not read from JSON, while
     * defaultReactionId comes from "reaction_id", and toMessage passes both on.
     */
    override val reactionType: String
        @JsonIgnore get() = "announcement"

    /**
     * The name the announcement is sent under.
     */
    val senderText: String?
        @JsonIgnore get() = when (postAs) {
            "school" -> creator?.school?.name
            "district" -> creator?.district?.name
            "enterprise_account" -> creator?.enterpriseAccount?.name
            else -> creator?.formalName
        }

    /**
     * The picture of the sender: the school's or district's when sent in their name, otherwise
     * the author's.
     */
    val posterAvatar: String?
        @JsonIgnore get() = when (postAs) {
            "school" -> creator?.school?.coverImageUrl
            "district" -> creator?.district?.largeAvatar
            else -> creator?.largeAvatar
        }

    /**
     * The announcement as a stream post, so the post views can show it.
     */
    fun toMessage(): Message = Message(
            id = id,
            contentType = ApiTypes.ANNOUNCEMENT,
            content = Note(id, content?.text, null, content?.attachments, ApiTypes.NOTE),
            creator = creator,
            createdAt = createdAt,
            numReactions = numReactions,
            numReplies = numReplies,
            isUserReacted = isUserReacted,
            defaultReactionId = defaultReactionId,
            reactionId = reactionId)

    /**
     * The text and attachments of an announcement.
     */
    @Parcelize
    @JsonDeserialize
    data class Content(
            val text: String? = null,
            val attachments: AttachmentsSet? = null
    ) : Parcelable
}
