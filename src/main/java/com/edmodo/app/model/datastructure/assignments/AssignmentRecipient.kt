/*
 * Pairs a student with an assignment and an optional submission. The grade and assignment id are
 * read through those nested objects. Equality and hashing use only the student's id, falling back
 * to the submitter's id. Two entries for one student, with different submissions or assignments,
 * are therefore treated as the same entry.
 */
package com.edmodo.app.model.datastructure.assignments

import android.os.Parcelable
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.datastructure.recipients.User
import com.fasterxml.jackson.annotation.JsonIgnore
import kotlinx.android.parcel.Parcelize

/**
 * A student an assignment was given to, with that student's submission if any. Two entries for
 * the same student are equal, so a list of them can be made distinct.
 */
@Parcelize
data class AssignmentRecipient(
    val recipient: User?,
    val assignment: Assignment?,
    val assignmentSubmission: AssignmentSubmission? = null
) : Parcelable {

    /**
     * Comes only from the submission, so it is null while nothing is submitted.
     */
    @get:JsonIgnore
    val grade: Grade?
        get() = assignmentSubmission?.grade

    /**
     * 0 when no assignment is attached.
     */
    @get:JsonIgnore
    val assignmentId: Long
        get() = assignment?.id ?: 0L

    /** The student's id, else the submitter's, else 0. */
    @get:JsonIgnore
    val recipientOrSubmitterId: Long
        get() = recipient?.id ?: assignmentSubmission?.creator?.id ?: 0L

    /**
     * Entries without a recipient or a submitter all have id 0, so they all compare equal to each
     * other.
     */
    override fun equals(other: Any?): Boolean =
        other is AssignmentRecipient && other.recipientOrSubmitterId == recipientOrSubmitterId

    /**
     * Agrees with equals, since both depend only on recipientOrSubmitterId.
     */
    override fun hashCode(): Int = recipientOrSubmitterId.hashCode()
}
