/*
 * Carries a grade as parsed from JSON and parcels it by hand: writeToParcel writes the fields one
 * after another and CREATOR reads them back in the same order into the constructor. The graded
 * task and whether a score exists are computed on access and kept out of JSON.
 */
package com.edmodo.app.model.datastructure.grades

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.notifications.NotificationTarget
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.TaskItem
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

/**
 * A score given to a submitter for an assignment, a quiz or a standalone gradebook entry. Score
 * and total are kept as the strings the grader typed ("8.5", "10").
 */
data class Grade(
    val gradeScore: String?,
    val gradeTotal: String?,
    val gradedAt: Date? = null,
    val grader: User? = null,
    val submitter: User? = null,
    val assignment: Assignment? = null,
    val quiz: Quiz? = null,
    val standaloneGrade: StandaloneGrade? = null,
    @JsonProperty("request_resubmission")
    val isRequestResubmission: Boolean = false
) : NotificationTarget, Parcelable {

    /** The graded assignment, else the graded quiz. */
    @get:JsonIgnore
    val taskItem: TaskItem?
        get() = assignment ?: quiz

    /** Both a score and a total were entered. */
    @get:JsonIgnore
    val hasScore: Boolean
        get() = !gradeScore.isNullOrBlank() && !gradeTotal.isNullOrBlank()

    override fun describeContents(): Int = 0

    /**
     * Fields go out in constructor order and createFromParcel reads them by position, so adding,
     * removing or reordering a field here must be mirrored there or every later value shifts.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(gradeScore)
        dest.writeString(gradeTotal)
        // Date is Serializable, so a set date and a null both round-trip through this one call.
        dest.writeSerializable(gradedAt)
        dest.writeParcelable(grader, flags)
        dest.writeParcelable(submitter, flags)
        dest.writeParcelable(assignment, flags)
        dest.writeParcelable(quiz, flags)
        dest.writeParcelable(standaloneGrade, flags)
        // True goes out as 1 and false as 0; reading treats any non-zero value as true.
        dest.writeInt(if (isRequestResubmission) 1 else 0)
    }

    companion object {
        /**
         * Android finds the creator through a static field named CREATOR; JvmField turns this
         * companion property into that field.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Grade> {
            // Class loaders are passed so nested parcelables of app classes can be created; grader
            // and submitter both use User's loader.
            override fun createFromParcel(source: Parcel) = Grade(
                source.readString(),
                source.readString(),
                source.readSerializable() as Date?,
                source.readParcelable(User::class.java.classLoader),
                source.readParcelable(User::class.java.classLoader),
                source.readParcelable(Assignment::class.java.classLoader),
                source.readParcelable(Quiz::class.java.classLoader),
                source.readParcelable(StandaloneGrade::class.java.classLoader),
                source.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<Grade>(size)
        }
    }
}
