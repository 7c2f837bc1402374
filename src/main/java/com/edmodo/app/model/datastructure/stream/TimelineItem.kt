/*
 * Jackson builds an entry through fromJson. That method picks the content class from the type
 * string and converts the item node into it. For a quiz or assignment, it also attaches the
 * submission and grade sent beside the item. The derived properties either pass through to the
 * content or are worked out from it, and their getters are JsonIgnore'd so they never go out as
 * JSON. Parcel support is written by hand, so writeToParcel and CREATOR must keep the same field
 * order. monthDividerTitle is never read from JSON.
 */
package com.edmodo.app.model.datastructure.stream

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.AssignmentSubmission
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.todo.assignment.data.AssignmentStatus
import com.edmodo.library.util.JsonUtil
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.JsonNode
import java.util.Date

/**
 * An entry of the user's timeline (planner): an assignment, quiz, event or task ([type]), with
 * the user's progress on it. The server sends the entry's content as "item", and the user's
 * submission and grade beside it; they are handed to the assignment or quiz. The app also makes
 * entries of its own, with no content, as section headers ([type] names the header).
 */
@JsonDeserialize
data class TimelineItem(
        val type: String?,
        var id: String? = null,
        @get:JsonProperty("item")
        override var content: TimelineContent? = null,
        @JsonProperty("user_can_grade")
        var isUserCanGrade: Boolean = false,
        val numLatestSubmissions: Int = 0,
        val assignedCount: Int = 0,
        val submittedCount: Int = 0,
        val viewedCount: Int = 0,
        val assignmentStatus: AssignmentStatus? = null,
        @JsonProperty("marked_as_done")
        var isMarkedAsDone: Boolean = false,
        var markedAsDoneAt: Date? = null,
        val completeAt: Date? = null,
        @JsonIgnore
        var monthDividerTitle: String? = null
) : BaseMessage, MessageContent {

    /**
     * The kind of entry as an [ApiTypes] code.
     */
    override val contentType: Int
        /**
         * Computed on each read rather than stored, so only type itself is written to the parcel.
         */
        @JsonIgnore get() = ApiTypes.fromString(type)

    /**
     * Reuses contentType, so rows are told apart by the ApiTypes code of the entry's type.
     */
    override val nestedItemType: Int
        @JsonIgnore get() = contentType

    /**
     * The creator, recipients, attachments and text below all come from the content, so an entry
     * with no content has all of them null.
     */
    override val creator: User?
        @JsonIgnore get() = content?.creator

    override val recipients: RecipientList?
        @JsonIgnore get() = content?.recipients

    override val attachments: AttachmentsSet?
        @JsonIgnore get() = content?.attachments

    override val contentText: String?
        @JsonIgnore get() = content?.contentText

    val isAssignment: Boolean
        @JsonIgnore get() = contentType == ApiTypes.ASSIGNMENT

    val isQuiz: Boolean
        @JsonIgnore get() = contentType == ApiTypes.QUIZ

    val isEvent: Boolean
        @JsonIgnore get() = contentType == ApiTypes.EVENT

    /**
     * The date the entry is sorted and grouped by: an event's start, a task's or hand-in's due
     * date.
     */
    val date: Date?
        @JsonIgnore get() = when (val item = content) {
            is Event -> item.startsAt
            is Task -> item.dueDate
            is TaskItem -> item.dueAt
            else -> null
        }

    /**
     * Either a completion time from the server or the user's own mark counts, so an entry marked
     * done with no completeAt is still completed.
     */
    val isCompleted: Boolean
        @JsonIgnore get() = completeAt != null || isMarkedAsDone

    /**
     * Late when not completed and the due date has passed, or when handed in after it.
     */
    val isLate: Boolean
        @JsonIgnore get() {
            // Content that is neither a TaskItem nor a Task, or that has no due date, is never
            // late.
            val due = (content as? TaskItem)?.dueAt ?: (content as? Task)?.dueDate ?: return false
            // A hand-in's own submittedAt wins; otherwise completeAt stands in as the hand-in
            // time.
            val handedIn = (content as? TaskItem)?.submittedAt ?: completeAt
            // Example with a due time of 09:00. Handed in at 10:00, the entry is late even if
            // marked done. With no hand-in time, an entry marked done is not late, and an open one
            // becomes late once the clock passes 09:00.
            return if (handedIn != null) handedIn.after(due) else !isCompleted && due.before(Date())
        }

    /**
     * An assignment locked after its due date takes no more hand-ins once that date has passed.
     */
    val isLocked: Boolean
        /**
         * Both flags must hold; content that is not an Assignment is never locked.
         */
        @JsonIgnore get() = (content as? Assignment)?.let { it.isLockAfterDue && it.isPastDueDate } ?: false

    override fun describeContents() = 0

    /**
     * Writes the constructor fields in constructor order. createFromParcel reads them back by
     * position, so adding, removing or reordering a field here needs the same change there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(id)
        dest.writeParcelable(content, flags)
        // Booleans go out as 1 or 0 and are read back as nonzero meaning true.
        dest.writeInt(if (isUserCanGrade) 1 else 0)
        dest.writeInt(numLatestSubmissions)
        dest.writeInt(assignedCount)
        dest.writeInt(submittedCount)
        dest.writeInt(viewedCount)
        // The status and the dates go out as Serializable values, so a null one comes back as
        // null.
        dest.writeSerializable(assignmentStatus)
        dest.writeInt(if (isMarkedAsDone) 1 else 0)
        dest.writeSerializable(markedAsDoneAt)
        dest.writeSerializable(completeAt)
        dest.writeString(monthDividerTitle)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TimelineItem> {
            // Thirteen positional reads match the thirteen writes, one for one, in constructor
            // order.
            override fun createFromParcel(source: Parcel) = TimelineItem(
                    source.readString(),
                    source.readString(),
                    source.readParcelable(TimelineItem::class.java.classLoader),
                    source.readInt() != 0,
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readSerializable() as AssignmentStatus?,
                    source.readInt() != 0,
                    source.readSerializable() as Date?,
                    source.readSerializable() as Date?,
                    source.readString())

            override fun newArray(size: Int): Array<TimelineItem?> = arrayOfNulls(size)
        }

        /**
         * The class of an entry's content by the entry's type.
         */
        private fun contentClassOf(type: String?): Class<out TimelineContent>? = when (type) {
            "assignment" -> Assignment::class.java
            "quiz" -> Quiz::class.java
            "event" -> Event::class.java
            "task" -> Task::class.java
            else -> null
        }

        /**
         * Jackson's entry point for an entry object. Any field may be absent or null; missing
         * flags and counts become false and 0.
         */
        @JvmStatic
        @JsonCreator
        fun fromJson(
                @JsonProperty("type") type: String?,
                @JsonProperty("id") id: String?,
                @JsonProperty("item") item: JsonNode?,
                @JsonProperty("submission") submission: JsonNode?,
                @JsonProperty("grade") grade: JsonNode?,
                @JsonProperty("user_can_grade") isUserCanGrade: Boolean?,
                @JsonProperty("num_latest_submissions") numLatestSubmissions: Int?,
                @JsonProperty("assigned_count") assignedCount: Int?,
                @JsonProperty("submitted_count") submittedCount: Int?,
                @JsonProperty("viewed_count") viewedCount: Int?,
                @JsonProperty("assignment_status") assignmentStatus: AssignmentStatus?,
                @JsonProperty("marked_as_done") isMarkedAsDone: Boolean?,
                @JsonProperty("marked_as_done_at") markedAsDoneAt: Date?,
                @JsonProperty("complete_at") completeAt: Date?
        ): TimelineItem {
            val mapper = JsonUtil.mapper
            val contentClass = contentClassOf(type)
            // Content stays null when item is missing, is JSON null, or the type has no content
            // class (such as an unknown type string). The other fields are still read.
            val content = if (item == null || item.isNull || contentClass == null) null else mapper.treeToValue(item, contentClass)
            // Converts any other node the same way, with a missing or JSON-null node giving null.
            fun <T> JsonNode?.toValue(cls: Class<T>): T? = if (this == null || isNull) null else mapper.treeToValue(this, cls)
            // Only quizzes and assignments take the submission and grade; for events and tasks
            // those nodes are ignored. Example: type "quiz" with a submission node and "grade":
            // null gives a Quiz whose submission is set and whose grade is null.
            when (content) {
                is Quiz -> {
                    content.submission = submission.toValue(QuizSubmission::class.java)
                    content.grade = grade.toValue(Grade::class.java)
                }
                is Assignment -> {
                    content.submission = submission.toValue(AssignmentSubmission::class.java)
                    content.grade = grade.toValue(Grade::class.java)
                }
            }
            // monthDividerTitle is left at its default of null here.
            return TimelineItem(type, id, content, isUserCanGrade ?: false, numLatestSubmissions ?: 0,
                    assignedCount ?: 0, submittedCount ?: 0, viewedCount ?: 0, assignmentStatus,
                    isMarkedAsDone ?: false, markedAsDoneAt, completeAt)
        }
    }
}
