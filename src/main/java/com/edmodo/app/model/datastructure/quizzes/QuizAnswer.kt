/*
 * Holds one quiz answer with its choices, grading status and points, and moves it across Android
 * parcels. statusInt reads the status string as an integer code, and resetStatus sets the string
 * from a code; codes 1 to 4 round-trip between the two. writeToParcel and createFromParcel must
 * handle fields in exactly the same order, and each nullable nested value is preceded by a
 * presence flag.
 */
package com.edmodo.app.model.datastructure.quizzes

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.File
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.datastructure.StringIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore

data class QuizAnswer(
        override val id: String?,
        val text: String?,
        val choices: MutableList<String>?,
        val choicesList: List<List<String>>? = null,
        val isCorrect: Boolean,
        var points: Double = 0.0,
        val pointsTotal: Int = 0,
        var status: String?,
        val libraryItemId: Long = 0,
        val attachment: File? = null,
        val comment: String? = null,
        val quizQuestionId: Long = 0,
        val quizUserAnswersId: Long = 0) : Parcelable, StringIdentifiable {

    /**
     * A null or unrecognized status is logged and reported as 3, the same code as "incorrect".
     */
    @get:JsonIgnore
    val statusInt: Int
        get() {
            return when (status) {
                "correct" -> 1
                "partially_correct" -> 2
                "incorrect" -> 3
                "ungraded" -> 4
                else -> {
                    LogUtil.e { "unrecognized type:$status" }
                    3
                }
            }
        }

    fun resetStatus(toType: Int) {
        // Codes other than 1, 2 and 3, including 4 and 0, map to "ungraded".
        status = when (toType) {
            1 -> "correct"
            2 -> "partially_correct"
            3 -> "incorrect"
            else -> "ungraded"
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(text)
        parcel.writeStringList(choices)
        // The layout is flag 1, then the list count, then each inner list; a lone 0 means null, so
        // an empty list and a null list stay distinct.
        if (choicesList != null) {
            parcel.writeInt(1)
            parcel.writeInt(choicesList.size)
            choicesList.forEach { parcel.writeStringList(it) }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (isCorrect) 1 else 0)
        parcel.writeDouble(points)
        parcel.writeInt(pointsTotal)
        parcel.writeString(status)
        parcel.writeLong(libraryItemId)
        // The attachment uses the same presence flag, followed by the File's own parcel layout.
        if (attachment != null) {
            parcel.writeInt(1)
            attachment.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(comment)
        parcel.writeLong(quizQuestionId)
        parcel.writeLong(quizUserAnswersId)
    }

    companion object CREATOR : Parcelable.Creator<QuizAnswer> {

        override fun createFromParcel(source: Parcel): QuizAnswer {

            // Arguments are evaluated in the listed order, which mirrors the write order, so
            // reordering either side shifts every later read. A null choices list comes back as
            // null, and any nonzero int reads back as isCorrect true.
            return QuizAnswer(
                    id = source.readString(),
                    text = source.readString(),
                    choices = source.createStringArrayList(),
                    choicesList = source.run {
                        if (readInt() != 0) {
                            val list = mutableListOf<MutableList<String>>()
                            // Example: a flag of 1 followed by a count of 2 yields two inner
                            // lists, read one after another.
                            repeat(readInt()) {
                                list.add(createStringArrayList())
                            }
                            list
                        } else {
                            null
                        }
                    },
                    isCorrect = source.readInt() != 0,
                    points = source.readDouble(),
                    pointsTotal = source.readInt(),
                    status = source.readString(),
                    libraryItemId = source.readLong(),
                    attachment = source.run {
                        // Mirrors the attachment flag; 0 yields null and skips the File layout.
                        if (readInt() != 0) {
                            File.createFromParcel(this)
                        } else {
                            null
                        }
                    },
                    comment = source.readString(),
                    quizQuestionId = source.readLong(),
                    quizUserAnswersId = source.readLong()
            )
        }

        override fun newArray(size: Int): Array<QuizAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
