/*
 * Represents one quiz question with its text, choices, answers, attachments and the user's own
 * answer. It copies itself through an Android Parcel. Its type arrives from JSON as a raw string
 * under question_type. writeToParcel and CREATOR.createFromParcel use one shared field order and
 * mark each nullable nested object with 1 or 0. QuizContent calls both when it parcels its
 * question list.
 */
package com.edmodo.app.model.datastructure.quizzes

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.stream.AttachmentsContent
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Question object for quizzes.
 */
data class QuizQuestion(override val id: Long,
                        @field:JsonProperty("question_type")
                        override val questionTypeString: String?,
                        val text: String?,
                        val instructions: String?,
                        val choices: List<String?>?,
                        val answers: List<QuizAnswer?>?,
                        val libraryItemId: Long,
                        override val attachments: AttachmentsSet?,
                        val userAnswer: QuizAnswer?) : Parcelable, QuizQuestionType, LongIdentifiable, AttachmentsContent {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(questionTypeString)
        out.writeString(text)
        out.writeString(instructions)
        // No marker precedes choices. A null list is written by writeStringList and restored as
        // null by createStringArrayList, and null strings inside the list are kept.
        out.writeStringList(choices)
        // Uses the same layout as QuizContent's question list: 1, size, then 1 plus the answer
        // data or 0 per entry. A null list writes only 0.
        if (answers != null) {
            out.writeInt(1)
            out.writeInt(answers.size)
            for (answer in answers) {
                if (answer != null) {
                    out.writeInt(1)
                    answer.writeToParcel(out, 0)
                } else {
                    out.writeInt(0)
                }
            }
        } else {
            out.writeInt(0)
        }
        // libraryItemId sits between answers and attachments, and the reader's readLong is placed
        // at that same spot.
        out.writeLong(libraryItemId)
        // Attachments and userAnswer each get a presence marker, and their bodies are written by
        // their own writeToParcel.
        if (attachments != null) {
            out.writeInt(1)
            attachments.writeToParcel(out, 0)
        } else {
            out.writeInt(0)
        }
        if (userAnswer != null) {
            out.writeInt(1)
            userAnswer.writeToParcel(out, 0)
        } else {
            out.writeInt(0)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<QuizQuestion> = object : Parcelable.Creator<QuizQuestion> {
            override fun createFromParcel(`in`: Parcel): QuizQuestion {
                // The argument order mirrors the write order exactly, since each read consumes the
                // next value in the parcel.
                return QuizQuestion(`in`.readLong(),
                                    `in`.readString(),
                                    `in`.readString(),
                                    `in`.readString(),
                                    `in`.createStringArrayList(),
                                    if (`in`.readInt() != 0) {
                                        // For example, parcel data 1, 2, 0, 1, <answer> yields
                                        // [null, answer].
                                        `in`.readInt().let { size ->
                                            ArrayList<QuizAnswer?>(size).apply {
                                                repeat(size) {
                                                    add(if (`in`.readInt() != 0) {
                                                        QuizAnswer.CREATOR.createFromParcel(`in`)
                                                    } else {
                                                        null
                                                    })
                                                }
                                            }
                                        }
                                    } else {
                                        null
                                    },
                                    `in`.readLong(),
                                    if (`in`.readInt() != 0) {
                                        AttachmentsSet.CREATOR.createFromParcel(`in`)
                                    } else {
                                        null
                                    },
                                    if (`in`.readInt() != 0) {
                                        // userAnswer is rebuilt with the same QuizAnswer CREATOR
                                        // used for entries in answers.
                                        QuizAnswer.CREATOR.createFromParcel(`in`)
                                    } else {
                                        null
                                    })
            }

            override fun newArray(size: Int): Array<QuizQuestion?> {
                // Returns an array of the requested size with every slot null.
                return arrayOfNulls(size)
            }
        }
    }
}
