/*
 * Wraps a User with the assignment data the teacher's view needs. It derives the student's status
 * from the grade, the latest submission, dueAt and isViewed. updateWith copies another instance's
 * data into this one in place.
 */
package com.edmodo.app.page.todo.assignment.data

import android.os.Parcelable
import com.edmodo.app.model.datastructure.assignments.AssignmentSubmission
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.datastructure.notifications.Notification
import com.edmodo.app.model.datastructure.recipients.User
import java.util.Date
import kotlinx.android.parcel.Parcelize

/**
 * One student an assignment is assigned to, as the teacher's assignment view shows them: their
 * submissions (newest first), grade, unread comment notifications and whether they opened the
 * assignment. [dueAt] is the assignment's due date, against which a submission counts as late.
 */
@Parcelize
data class AssignmentUser(
    val user: User,
    var dueAt: Date?,
    var grade: Grade? = null,
    val submissions: MutableList<AssignmentSubmission> = mutableListOf(),
    val notifications: MutableList<Notification> = mutableListOf(),
    var isViewed: Boolean = false
) : Parcelable {

    val id: Long
        get() = user.id

    val name: String?
        get() = user.formalName

    val smallAvatar: String?
        get() = user.smallAvatar

    /**
     * Relies on newest-first order; status reads only this submission.
     */
    val latestSubmission: AssignmentSubmission?
        get() = submissions.firstOrNull()

    /** Comments of the student the teacher has not read yet. */
    val isUnread: Boolean
        get() = notifications.isNotEmpty()

    /**
     * A resubmission request stands until the student submits again after it; otherwise a grade
     * with a score counts before a submission, and a submission after [dueAt] is late.
     */
    val status: AssignmentStatus
        get() {
            // A local copy of the var so that it can be smart cast below.
            val grade = grade
            val submission = latestSubmission
            val submittedAt = submission?.submittedAt
            val requested = grade?.isRequestResubmission == true
            return when {
                // A request stands when there is no submission or no graded date, or when it was
                // graded after the submission: graded on the 10th and submitted on the 9th stays
                // Resubmission requested, while a submission on the 11th falls through.
                requested && (submittedAt == null || grade?.gradedAt?.after(submittedAt) != false) ->
                    AssignmentStatus.RESUBMISSION
                // A score counts only without a request, so an answered resubmission request shows
                // as a submission, not as graded.
                !requested && grade?.hasScore == true -> AssignmentStatus.GRADED
                // Late only when both dates exist and the submission is strictly after the due
                // date: due on the 5th and submitted on the 6th gives Submitted late.
                submission != null ->
                    if (dueAt != null && submittedAt?.after(dueAt) == true) AssignmentStatus.SUBMITTED_LATE
                    else AssignmentStatus.SUBMITTED
                isViewed -> AssignmentStatus.VIEWED
                else -> AssignmentStatus.NOT_VIEW
            }
        }

    /** Takes over what the grading screen changed for the same student. */
    fun updateWith(other: AssignmentUser) {
        dueAt = other.dueAt
        grade = other.grade
        // The lists are vals, so they are cleared and refilled; the object stays the same for
        // lists that hold it, and the user is not replaced.
        submissions.clear()
        submissions.addAll(other.submissions)
        notifications.clear()
        notifications.addAll(other.notifications)
        isViewed = other.isViewed
    }
}
