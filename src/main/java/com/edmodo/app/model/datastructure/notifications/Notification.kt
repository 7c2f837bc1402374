/*
 * Parses a notification whose target is polymorphic: the TargetTypes meta-annotation carries the
 * type info, so Jackson picks the class of the target, and of each grouped target, from its
 * "target_type" value. typeEnum maps storyId to a known kind, and filterViewable drops
 * notifications without one before the list shows them.
 */
package com.edmodo.app.model.datastructure.notifications

import android.os.Parcelable
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.AssignmentSubmission
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.datastructure.profile.Connection
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Reply
import com.fasterxml.jackson.annotation.JacksonAnnotationsInside
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * One entry of the user's notifications. [storyId] names its kind (see [typeEnum]); [target] is
 * what it is about, and grouped notifications ("5 students turned in ...") also carry the latest
 * of the grouped targets. Each target object names its class in "target_type".
 */
@Parcelize
data class Notification(
    val id: Long,
    val storyId: String?,
    val createdAt: Date?,
    val creator: User? = null,
    @JsonProperty("seen")
    var isSeen: Boolean = false,
    @JsonProperty("sticky")
    val isSticky: Boolean = false,
    @TargetTypes
    val target: NotificationTarget? = null,
    @TargetTypes
    val lastGroupedTargets: List<NotificationTarget?>? = null,
    val numGroupedCount: Int = 0,
    val messageData: MessageData? = null,
    val topics: List<Topic?>? = null,
    val newTopicPostNumber: Int = 0,
    val marketingCampaign: MarketingCampaign? = null
) : Parcelable {

    /**
     * Computed on each read from storyId; null for a kind NotificationType does not know, which is
     * what filterViewable removes.
     */
    @get:JsonIgnore
    val typeEnum: NotificationType?
        get() = NotificationType.fromStoryId(storyId)

    /** Where the marketing promotion's button leads. */
    @get:JsonIgnore
    val promoActionUrl: String?
        get() = marketingCampaign?.promotion?.promoAction?.url

    /** The post a notification refers to without carrying it: its id and a text excerpt. */
    @Parcelize
    data class MessageData(val messageId: Long?, val content: String?) : Parcelable

    /** An object of an unknown "target_type"; screens treat it as a missing target. */
    @Parcelize
    data class UnknownTarget(val id: Long = 0L) : NotificationTarget

    /**
     * Example: {"target_type":"grade"} becomes a Grade, while a missing or unlisted value such as
     * "badge" becomes UnknownTarget instead of failing the parse.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "target_type",
        defaultImpl = UnknownTarget::class)
    @JsonSubTypes(
        JsonSubTypes.Type(Message::class, name = "message"),
        JsonSubTypes.Type(Reply::class, name = "reply"),
        JsonSubTypes.Type(Grade::class, name = "grade"),
        JsonSubTypes.Type(Assignment::class, name = "assignment"),
        JsonSubTypes.Type(AssignmentSubmission::class, name = "assignment_submission"),
        JsonSubTypes.Type(Quiz::class, name = "quiz"),
        JsonSubTypes.Type(Event::class, name = "event"),
        JsonSubTypes.Type(Group::class, name = "group"),
        JsonSubTypes.Type(Connection::class, name = "connection"))
    /**
     * Runtime retention lets Jackson see it by reflection, and JacksonAnnotationsInside makes it
     * apply the annotations above wherever it is placed, on constructor parameters and fields. On
     * a list, Jackson applies the type info to each element.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD)
    @JacksonAnnotationsInside
    annotation class TargetTypes

    /**
     * Example for page 2 holding a sticky marketing notification, one with an unknown storyId and
     * a plain post: only the post stays, while page 1 would also keep the sticky one. Any page at
     * or below 1 counts as the first; a null list gives null, otherwise the result is a new
     * mutable list.
     */
    companion object {
        /**
         * The notifications the list can show: those of a known type. Sticky (pinned) marketing
         * notifications come again with every page, so only the first page keeps them.
         */
        fun filterViewable(data: List<Notification>?, page: Int): MutableList<Notification>? =
            data?.filterTo(mutableListOf()) { it.typeEnum != null && (page <= 1 || !it.isSticky) }
    }
}
