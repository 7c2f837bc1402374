/*
 * Holds an assignment and plays the task, timeline and notification roles through derived getters.
 * Attachments come from the top-level field, or by default from the wrapper in "content". The
 * submission and grade are JsonIgnore and are set after loading, so every submission-based getter
 * reads false, null or 0 until a submission is attached. Due checks compare against the device
 * clock at the moment they are read.
 */
package com.edmodo.app.model.datastructure.assignments

import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.datastructure.notifications.NotificationTarget
import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.RecipientIds
import com.edmodo.app.model.datastructure.stream.TaskItem
import com.edmodo.app.model.datastructure.stream.TimelineContent
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * An assignment as the server sends it inside a timeline item, a grade or a notification. The
 * submission and grade are fetched separately and set locally, so they never come from JSON.
 * Attachments come at the top level or inside "content".
 */
@Parcelize
@JsonDeserialize
data class Assignment(
    override val id: Long,
    override var title: String?,
    var description: String?,
    override val createdAt: Date?,
    override val dueAt: Date?,
    override val completedAt: Date? = null,
    var lockAfterDue: Boolean = false,
    var viewableInGradebook: Boolean = false,
    val gradePercentage: String? = null,
    val timelineItemId: String? = null,
    override val creator: User? = null,
    override var recipients: RecipientList? = null,
    private val content: AttachmentsSet.Wrapper? = null,
    override var attachments: AttachmentsSet? = content?.attachments,
    override val usersGroups: List<Long>? = null,
    override val recipientIds: RecipientIds? = null,
    @JsonIgnore
    var submission: AssignmentSubmission? = null,
    @JsonIgnore
    var grade: Grade? = null
) : Attachable, NotificationTarget, TaskItem, TimelineContent, LongIdentifiable {

    /**
     * An is-prefixed alias of lockAfterDue; both read the same value.
     */
    val isLockAfterDue: Boolean
        get() = lockAfterDue

    /** Turned in once a submission is known; clearing the submission (resubmit) makes it false. */
    @get:JsonIgnore
    val isSubmitted: Boolean
        get() = submission != null

    /**
     * null until a submission is set, and also when the submission has no time.
     */
    @get:JsonIgnore
    override val submittedAt: Date?
        get() = submission?.submittedAt

    /** The due date has passed; false without a due date. */
    @get:JsonIgnore
    val isPastDueDate: Boolean
        get() = dueAt?.let { it.time < System.currentTimeMillis() } ?: false

    /**
     * Submitted after the due date, or not submitted and past it. Without a due date nothing is
     * late.
     */
    @get:JsonIgnore
    val isLate: Boolean
        get() {
            // Without a due date the assignment is never late, whatever the submission.
            val due = dueAt ?: return false
            // Nothing submitted: it is late once the due time has passed, by the device clock when
            // this is read.
            if (submission == null) return isPastDueDate
            // A submission after the due time, for example due at 10:00 and submitted at 10:05, is
            // late. One at or before 10:00, or with no submission time, is not.
            return submittedAt?.after(due) ?: false
        }

    /** The submitting user (the child, for a parent viewing it); 0 while nothing is submitted. */
    @get:JsonIgnore
    val submissionUserId: Long
        get() = submission?.creator?.id ?: 0L

    /**
     * Always the assignment content type.
     */
    @get:JsonIgnore
    override val contentType: Int
        get() = ApiTypes.ASSIGNMENT

    /**
     * The description doubles as the timeline text.
     */
    @get:JsonIgnore
    override val contentText: String?
        get() = description

    /**
     * The recipient group the user belongs to (by usersGroups), else the first recipient group.
     */
    @get:JsonIgnore
    override val genericClass: GenericClass?
        get() = recipients?.groups?.filterNotNull()?.find { it.id in usersGroups.orEmpty() }
            ?: recipients?.groups?.firstOrNull()

    /**
     * Title and description double as the attachment title and subtitle.
     */
    @get:JsonIgnore
    override val fileTitle: String?
        get() = title

    @get:JsonIgnore
    override val fileSubtitle: String?
        get() = description

    /**
     * No file category, since an assignment is not a file.
     */
    @get:JsonIgnore
    override val fileCategory: String?
        get() = null
}
