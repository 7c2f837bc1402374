/*
 * Holds one quiz submission, with its scores, timestamps, creator and per-question answers, and
 * carries it between Android components as a Parcelable. writeToParcel writes the fields in a
 * fixed order, and Creator.createFromParcel reads them back in that same order, so the two must
 * always change together. The nested creator, the answer list and each list entry are preceded by
 * an int presence flag, so nulls survive the round trip.
 */
package com.edmodo.app.model.datastructure.quizzes

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.recipients.User
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

data class QuizSubmission(
    val id: Long,
    val quizId: Long,
    @JsonProperty("status")
    override val statusString: String?,
    val score: Int,
    val totalPoints: Int,
    val numGradedQuestions: Int,
    val numCorrectAnswers: Int,
    val submittedAt: Date?,
    val startedAt: Date?,
    val finishedAt: Date?,
    val creator: User?,
    val userAnswers: List<QuizAnswer?>?
) : Parcelable, QuizSubmissionStatus
{
    // Delegates to the QuizSubmissionStatus default, and JsonIgnore keeps this derived value out
    // of Jackson serialization.
    @get:JsonIgnore
    override val status: Int
        get() = super.status

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeLong(id)
        writeLong(quizId)
        writeString(statusString)
        writeInt(score)
        writeInt(totalPoints)
        writeInt(numGradedQuestions)
        writeInt(numCorrectAnswers)
        writeSerializable(submittedAt)
        writeSerializable(startedAt)
        writeSerializable(finishedAt)
        // Writes 1 followed by the user, or 0 alone; createFromParcel reads this flag first to
        // decide whether to parse a User.
        if (creator != null) {
            writeInt(1)
            creator.writeToParcel(this, 0)
        } else {
            writeInt(0)
        }
        // For a list [a, null] this writes 1, 2, 1, a's fields, 0, while a null list writes only
        // 0.
        if (userAnswers != null) {
            writeInt(1)
            writeInt(userAnswers.size)
            userAnswers.forEach {
                if (it != null) {
                    writeInt(1)
                    it.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
            }
        } else {
            writeInt(0)
        }
        // Makes the run block yield Unit so the expression body matches writeToParcel's return
        // type.
        Unit
    }

    class Creator : Parcelable.Creator<QuizSubmission> {
        override fun newArray(size: Int): Array<QuizSubmission?> = arrayOfNulls(size)
        override fun createFromParcel(parcel: Parcel): QuizSubmission = parcel.run {
            QuizSubmission(
                readLong(),
                readLong(),
                readString(),
                readInt(),
                readInt(),
                readInt(),
                readInt(),
                readSerializable() as Date?,
                readSerializable() as Date?,
                readSerializable() as Date?,
                if (readInt() != 0) User.CREATOR.createFromParcel(this) else null,
                if (readInt() != 0) {
                    // The count was written ahead of the entries, and each entry then reads its
                    // own presence flag.
                    val size = readInt()
                    val userAnswers = ArrayList<QuizAnswer?>(size)
                    (0 until size).forEach { _ ->
                        userAnswers.add(if (readInt() != 0) QuizAnswer.CREATOR.createFromParcel(this) else null)
                    }
                    userAnswers
                } else {
                    null
                }
            )
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR = Creator()

        @JvmStatic
        fun getStatusString(status: Int) = QuizSubmissionStatus.getStatusString(status)
    }
}
