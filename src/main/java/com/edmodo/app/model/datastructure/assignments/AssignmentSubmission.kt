/*
 * A submission that implements Parcelable by hand and has id-based identity. equals and hashCode
 * use only the id, so an updated copy with a new grade or content equals the old one.
 * writeToParcel and CREATOR must keep the same field order and types. The grade is a var, so it
 * can be attached after the submission loads.
 */
package com.edmodo.app.model.datastructure.assignments

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.datastructure.notifications.NotificationTarget
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.library.core.datastructure.LongIdentifiable
import java.util.Date

/**
 * One turn-in of an assignment: its text response, attachments and, once graded, the grade. Two
 * submissions with the same id are the same submission, so a list can replace an updated one.
 */
data class AssignmentSubmission(
    override val id: Long,
    val assignmentId: Long = 0L,
    val creator: User? = null,
    val submittedAt: Date? = null,
    val content: String? = null,
    val attachments: AttachmentsSet? = null,
    var grade: Grade? = null
) : NotificationTarget, LongIdentifiable, Parcelable {

    /**
     * Only the id counts: a regraded copy with the same id is equal, and a different id is never
     * equal.
     */
    override fun equals(other: Any?): Boolean = other is AssignmentSubmission && other.id == id

    /**
     * Agrees with equals by hashing the id alone.
     */
    override fun hashCode(): Int = id.hashCode()

    override fun describeContents(): Int = 0

    /**
     * The order is id, assignmentId, creator, submittedAt, content, attachments, grade.
     * createFromParcel reads back in exactly this order, so both must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(assignmentId)
        dest.writeParcelable(creator, flags)
        // Written as a Serializable so that a missing submission time round-trips as null.
        dest.writeSerializable(submittedAt)
        dest.writeString(content)
        dest.writeParcelable(attachments, flags)
        dest.writeParcelable(grade, flags)
    }

    companion object {
        /**
         * Exposed as a static field because Android looks up CREATOR on the class itself.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssignmentSubmission> {
            // Each nested Parcelable is read with its own class's loader. That lets a User, an
            // AttachmentsSet and a Grade be rebuilt outside the app's default loader.
            override fun createFromParcel(source: Parcel) = AssignmentSubmission(
                source.readLong(),
                source.readLong(),
                source.readParcelable(User::class.java.classLoader),
                source.readSerializable() as Date?,
                source.readString(),
                source.readParcelable(AttachmentsSet::class.java.classLoader),
                source.readParcelable(Grade::class.java.classLoader)
            )

            // Unfilled slots are null, as the Creator contract allows.
            override fun newArray(size: Int) = arrayOfNulls<AssignmentSubmission>(size)
        }
    }
}
