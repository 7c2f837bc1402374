/*
 * A reply model read from JSON and parcelled by @Parcelize. As a Reactable, its like count and
 * state are changed on the object in place. As AttachmentsContent, it hands over its attachments
 * the same way a note does. lastReplies nests replies to this reply. reactionType and reactionId
 * are never read from JSON; the app sets them.
 */
package com.edmodo.app.model.datastructure.stream

import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.notifications.NotificationTarget
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.User
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A reply (comment) to a post, to a timeline entry or to another reply (parentReplyId is 0 for a
 * top-level reply). Replies of announcements are liked through the announcement service
 * ([reactionType] "announcement").
 */
@Parcelize
@JsonDeserialize
data class Reply(
        override val id: Long = 0,
        val text: String? = null,
        val creator: User? = null,
        val creationDate: Date? = null,
        override val attachments: AttachmentsSet? = null,
        var numReplies: Int = 0,
        override var numReactions: Int = 0,
        @JsonProperty("user_reacted")
        override var isUserReacted: Boolean = false,
        @JsonProperty("reaction_id")
        override val defaultReactionId: String? = null,
        val messageId: Long = 0,
        val parentReplyId: Long = 0,
        val timeline: TimelineItem? = null,
        /** Who the reply's message went to. */
        val recipients: RecipientList? = null,
        val lastReplies: List<Reply?>? = null,
        @JsonProperty("moderated")
        val isModerated: Boolean = false,
        val canRenderHashTag: Boolean = false,
        @JsonIgnore
        override var reactionType: String? = null,
        @JsonIgnore
        override var reactionId: String? = null
) : Reactable, AttachmentsContent, NotificationTarget {


    /**
     * Replies are liked by their own id, not through their post.
     */
    override val reactionRequestType: Int
        /**
         * Reactable's default is 0; a reply gives 1, so the like request is made for the reply
         * itself.
         */
        @JsonIgnore get() = 1
}
