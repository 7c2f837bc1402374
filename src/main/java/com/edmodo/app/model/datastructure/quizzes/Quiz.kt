/*
 * Quiz holds a quiz assignment as read from JSON by Jackson and passed between Android components
 * as a Parcelable. When the creator and attachments arguments are omitted, their constructor
 * defaults take them from quizContent and from the content wrapper. Read-only properties marked
 * JsonIgnore build views over the stored fields for the TaskItem and TimelineContent interfaces
 * and for status checks. equals and hashCode cover every constructor field, including the mutable
 * recipients, grade and submission. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in exactly the same order, with each nullable object preceded by an int flag of 1 or 0.
 */
package com.edmodo.app.model.datastructure.quizzes

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.ApiTypes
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
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.ArrayList
import java.util.Date

/**
 * grade and submission are JsonIgnore, so JSON never fills them, yet they still take part in
 * equality, hashing and parcelling; being vars, they can be set after construction.
 */
@JsonDeserialize
data class Quiz(
    //Main ID
    override val id: Long,

    override val dueAt: Date?,

    val timeLimit: Long,

    @JsonProperty("random_order")
    val isRandomOrder: Boolean,

    @JsonProperty("auto_grade")
    val isAutoGrade: Boolean,

    @JsonProperty("save_to_gradebook")
    val isSaveToGradebook: Boolean,

    @JsonProperty("show_results")
    val isShowResults: Boolean,

    @JsonProperty("show_score")
    val isShowScore: Boolean,

    @JsonProperty("locked")
    val isLocked: Boolean,

    @JsonProperty("lock_after_due")
    val isLockAfterDue: Boolean,

    val postAt: Date?,

    val turnedInCount: Int,

    val status: String?,

    val quizContent: QuizContent?,

    val startAt: Date?,

    val startStatus: String?,

    val stopTakingAt: Date?,

    override val creator: User? = quizContent?.creator,

    override var recipients: RecipientList?,

    private val content: AttachmentsSet.Wrapper?,

    override val attachments: AttachmentsSet? = content?.attachments,

    override val createdAt: Date?,

    override val completedAt: Date?,

    override val usersGroups: List<Long>? = null,

    override val recipientIds: RecipientIds? = null,

    val userCanGrade: Boolean = false,

    @JsonIgnore
    var grade: Grade?,

    @JsonIgnore
    var submission: QuizSubmission?
) : NotificationTarget, TaskItem, TimelineContent, LongIdentifiable {

    /* TaskItem implementation. */

    @get:JsonIgnore
    override val submittedAt: Date?
        get() = submission?.submittedAt

    /* TimelineContent implementation. */

    @get:JsonIgnore
    override val contentType: Int
        get() = ApiTypes.QUIZ

    /**
     * Quiz title taken from the nested content; null when quizContent is null.
     */
    @get:JsonIgnore
    override val contentText: String?
        get() = quizContent?.title

    /**
     * Relevant [GenericClass] for this quiz. It will try to match groups the user is member by locating them in the [RecipientList].
     */
    @get:JsonIgnore
    override val genericClass: GenericClass?
        get() = recipients?.groups?.filterNotNull()?.find {
            // Returns the first non-null recipient group whose id is in usersGroups, otherwise the
            // first group in the list. For example, with groups with ids 5 and 9 and usersGroups
            // [9], it picks group 9; with usersGroups null, orEmpty makes the match fail and group
            // 5 is returned.
            it.id in usersGroups.orEmpty()
        } ?: recipients?.groups?.firstOrNull()

    /**
     * Maps the status string to an int code. Null, "assigned" and any unknown string all fall to
     * STATUS_ASSIGNED, so "graded" gives 3 while "paused" gives 0.
     */
    @get:JsonIgnore
    val statusInt: Int
        get() = when (status) {
            RUNNING -> STATUS_RUNNING
            FINISHED -> STATUS_FINISHED
            GRADED -> STATUS_GRADED
            else -> STATUS_ASSIGNED
        }

    /**
     * Relies on RecipientList.toString and yields null when there are no recipients.
     */
    @get:JsonIgnore
    val recipientsString: String?
        get() = recipients?.toString()

    /**
     * Reads the time limit from quizContent rather than the top-level timeLimit field, and gives 0
     * when quizContent is null.
     */
    @get:JsonIgnore
    val contentTimeLimit: Long
        get() = quizContent?.timeLimit ?: 0

    /**
     * Quiz is starting if and only if its [startStatus] is different than [START_STATUS_NOT_START].
     *
     * @see START_STATUS_NOT_START
     */
    @get:JsonIgnore
    val isStarting: Boolean
        get() = startStatus != START_STATUS_NOT_START

    /**
     * The identity check returns early before any field comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Quiz) return false

        // Compares every constructor field with ==, so nullable Dates and nested objects use their
        // own equals and two nulls count as equal; the derived properties are not compared.
        return id == other.id &&
            dueAt == other.dueAt &&
            timeLimit == other.timeLimit &&
            isRandomOrder == other.isRandomOrder &&
            isAutoGrade == other.isAutoGrade &&
            isSaveToGradebook == other.isSaveToGradebook &&
            isShowResults == other.isShowResults &&
            isShowScore == other.isShowScore &&
            isLocked == other.isLocked &&
            isLockAfterDue == other.isLockAfterDue &&
            postAt == other.postAt &&
            turnedInCount == other.turnedInCount &&
            status == other.status &&
            quizContent == other.quizContent &&
            startAt == other.startAt &&
            startStatus == other.startStatus &&
            stopTakingAt == other.stopTakingAt &&
            creator == other.creator &&
            recipients == other.recipients &&
            content == other.content &&
            attachments == other.attachments &&
            createdAt == other.createdAt &&
            completedAt == other.completedAt &&
            usersGroups == other.usersGroups &&
            recipientIds == other.recipientIds &&
            userCanGrade == other.userCanGrade &&
            grade == other.grade &&
            submission == other.submission
    }

    /**
     * Hash built the usual way, multiplying by 31 before adding each field, in the same field
     * order as equals. Nulls add 0 and booleans add 1 or 0. Because recipients, grade and
     * submission are vars, changing them changes the hash, so a Quiz must not be mutated while
     * stored in a hash-based set or map key.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (dueAt?.hashCode() ?: 0)
        result = 31 * result + (timeLimit.hashCode())
        result = 31 * result + (if (isRandomOrder) 1 else 0)
        result = 31 * result + (if (isAutoGrade) 1 else 0)
        result = 31 * result + (if (isSaveToGradebook) 1 else 0)
        result = 31 * result + (if (isShowResults) 1 else 0)
        result = 31 * result + (if (isShowScore) 1 else 0)
        result = 31 * result + (if (isLocked) 1 else 0)
        result = 31 * result + (if (isLockAfterDue) 1 else 0)
        result = 31 * result + (postAt?.hashCode() ?: 0)
        result = 31 * result + turnedInCount.hashCode()
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (quizContent?.hashCode() ?: 0)
        result = 31 * result + (startAt?.hashCode() ?: 0)
        result = 31 * result + (startStatus?.hashCode() ?: 0)
        result = 31 * result + (stopTakingAt?.hashCode() ?: 0)
        result = 31 * result + (creator?.hashCode() ?: 0)
        result = 31 * result + (recipients?.hashCode() ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (attachments?.hashCode() ?: 0)
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + (completedAt?.hashCode() ?: 0)
        result = 31 * result + (usersGroups?.hashCode() ?: 0)
        result = 31 * result + (recipientIds?.hashCode() ?: 0)
        result = 31 * result + (if (userCanGrade) 1 else 0)
        result = 31 * result + (grade?.hashCode() ?: 0)
        result = 31 * result + (submission?.hashCode() ?: 0)
        return result
    }

    /**
     * The write order here is the read order in createFromParcel; adding, removing or reordering a
     * field on one side only shifts every later read and corrupts the object.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        // writeSerializable accepts null, so nullable Dates need no presence flag.
        dest.writeSerializable(dueAt)
        dest.writeLong(timeLimit)
        dest.writeInt(if (isRandomOrder) 1 else 0)
        dest.writeInt(if (isAutoGrade) 1 else 0)
        dest.writeInt(if (isSaveToGradebook) 1 else 0)
        dest.writeInt(if (isShowResults) 1 else 0)
        dest.writeInt(if (isShowScore) 1 else 0)
        dest.writeInt(if (isLocked) 1 else 0)
        dest.writeInt(if (isLockAfterDue) 1 else 0)
        dest.writeSerializable(postAt)
        dest.writeInt(turnedInCount)
        dest.writeString(status)
        // Presence flag pattern: 1 followed by the object's own parcel data, or just 0;
        // createFromParcel reads the flag before deciding whether to call the nested CREATOR.
        if (null != quizContent) {
            dest.writeInt(1)
            quizContent.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeSerializable(startAt)
        dest.writeString(startStatus)
        dest.writeSerializable(stopTakingAt)
        // creator is written even when it came from quizContent, so after unparcelling it is an
        // explicit value, not recomputed from the default.
        if (null != creator) {
            dest.writeInt(1)
            creator?.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (null != recipients) {
            dest.writeInt(1)
            recipients?.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Both the raw content wrapper and the attachments taken from it are parcelled, so the
        // wrapper's attachments end up written twice when attachments used the default.
        if (null != content) {
            dest.writeInt(1)
            content.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (null != attachments) {
            dest.writeInt(1)
            attachments.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeSerializable(createdAt)
        dest.writeSerializable(completedAt)
        // Layout is a list flag, then the size, then a flag and value for each element. For
        // example, [4, 7] writes 1, 2, 1, 4, 1, 7, and null writes just 0.
        if (null != usersGroups) {
            dest.writeInt(1)
            dest.writeInt(usersGroups.size)
            for (i in usersGroups) {
                if (null != i) {
                    dest.writeInt(1)
                    dest.writeLong(i)
                } else {
                    dest.writeInt(0)
                }
            }
        } else {
            dest.writeInt(0)
        }
        // recipientIds uses the same flag-then-object layout as the other nested parcelables.
        if (null != recipientIds) {
            dest.writeInt(1)
            recipientIds.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // userCanGrade is written as an int, since it is read back with readInt() != 0.
        dest.writeInt(if (userCanGrade) 1 else 0)
        if (null != grade) {
            dest.writeInt(1)
            grade?.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (null != submission) {
            dest.writeInt(1)
            submission?.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    override fun describeContents() = 0

    companion object {

        /** Quiz status values. */
        const val ASSIGNED = "assigned"
        /**
         * Raw status strings compared in statusInt; ASSIGNED has no branch of its own because it
         * is the else case.
         */
        const val RUNNING = "running"
        const val FINISHED = "finished"
        const val GRADED = "graded"

        /**
         * Int codes returned by statusInt, one for each status string.
         */
        const val STATUS_ASSIGNED = 0
        const val STATUS_RUNNING = 1
        const val STATUS_FINISHED = 2
        const val STATUS_GRADED = 3

        /** Quiz has not been started yet by current user. */
        const val START_STATUS_NOT_START = "not_start"
        /** Quiz has been started by current user but not completed. */
        const val START_STATUS_IN_PROGRESS = "in_progress"
        /** Quiz has been completed by current user. */
        const val START_STATUS_END = "end"

        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Quiz> {
            override fun createFromParcel(parcel: Parcel): Quiz {
                // Arguments are positional, following the constructor order, and each read must
                // match the matching write in writeToParcel. Passing creator and attachments
                // explicitly overrides their defaults with the parcelled values.
                return Quiz(
                    parcel.readLong(),
                    parcel.readSerializable() as Date?,
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readSerializable() as Date?,
                    parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) QuizContent.CREATOR.createFromParcel(parcel) else null,
                    parcel.readSerializable() as Date?,
                    parcel.readString(),
                    parcel.readSerializable() as Date?,
                    if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) RecipientList.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) AttachmentsSet.Wrapper.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) AttachmentsSet.CREATOR.createFromParcel(parcel) else null,
                    parcel.readSerializable() as Date?,
                    parcel.readSerializable() as Date?,
                    // Each element is preceded by a flag telling whether it is present
                    if (parcel.readInt() != 0) run {
                        // Reads the element count written after the list flag, then one flag and
                        // value per element, rebuilding the list in its original order.
                        val size = parcel.readInt()
                        val arr: MutableList<Long?> = ArrayList(
                            size
                        )
                        var i = 0
                        while (i < size) {
                            arr.add(if (parcel.readInt() != 0) parcel.readLong() else null)
                            i++
                        }
                        arr as List<Long>
                    } else null,
                    if (parcel.readInt() != 0) RecipientIds.CREATOR.createFromParcel(parcel) else null,
                    parcel.readInt() != 0,
                    if (parcel.readInt() != 0) Grade.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) QuizSubmission.CREATOR.createFromParcel(parcel) else null
                )
            }

            // Required by Parcelable.Creator for building typed arrays; all slots start as null.
            override fun newArray(size: Int): Array<Quiz?> {
                return arrayOfNulls(size)
            }
        }
    }
}
