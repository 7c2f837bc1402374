/*
 * Holds a quiz's metadata and questions, built by Jackson from JSON and passed between Android
 * components as a Parcelable. Constructor parameters come from JSON, and the @JsonIgnore getters
 * expose derived values that are not serialized. writeToParcel and CREATOR.createFromParcel must
 * stay in lockstep. Each field is written and read in constructor order, with a 1/0 marker before
 * every nullable nested object, before the questions list and before each of its elements.
 */
package com.edmodo.app.model.datastructure.quizzes

import android.os.Parcel
import android.os.Parcelable
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.Date

/**
 * Primary content for quizzes.
 */
@JsonDeserialize
data class QuizContent(override val id: Long,
                       val url: String?,
                       override val title: String?,
                       val description: String?,
                       val createdAt: Date?,
                       val modifiedAt: Date?,
                       val timeLimit: Long,
                       private val numQuestions: Int,
                       val totalPoints: Int,
                       val baseQuizId: Long,
                       @JsonProperty("random_order")
                       val isRandomOrder: Boolean,
                       @param:JsonProperty("valid")
                       val isValid: Boolean = true,
                       val questions: List<QuizQuestion?>?,
                       val creator: User?) : Attachable, LongIdentifiable {

    // Falls back to the server-provided count when the questions list is absent or empty.
    @get:JsonIgnore
    val numOfQuestions: Int
        get() = if (questions == null || questions.isEmpty()) {
            numQuestions
        } else {
            // Null entries still count toward the size. For example, with [q, null, q] and
            // numQuestions 5, the result is 3.
            questions.size
        }

    /**
     * The attachment title and subtitle reuse the quiz's title and description.
     */
    @get:JsonIgnore
    override val fileTitle: String?
        get() = title

    @get:JsonIgnore
    override val fileSubtitle: String?
        get() = description

    /**
     * Quizzes report no file category.
     */
    @get:JsonIgnore
    override val fileCategory: String?
        get() = null

    override fun describeContents(): Int {
        // No file descriptors are written, so the content mask is 0.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(url)
        out.writeString(title)
        out.writeString(description)
        // Dates go through Java serialization, which carries null by itself, so no presence marker
        // precedes them.
        out.writeSerializable(createdAt)
        out.writeSerializable(modifiedAt)
        out.writeLong(timeLimit)
        // The raw field is written, not numOfQuestions, so the fallback is worked out again after
        // unparceling.
        out.writeInt(numQuestions)
        out.writeInt(totalPoints)
        out.writeLong(baseQuizId)
        // Booleans are stored as ints, and the reader treats any nonzero value as true.
        out.writeInt(if (isRandomOrder) 1 else 0)
        out.writeInt(if (isValid) 1 else 0)
        // The list layout is marker 1, size, then per element either 1 plus the question's own
        // data or a lone 0. For example, [q, null] writes 1, 2, 1, <q>, 0, and a null list writes
        // just 0.
        if (questions != null) {
            out.writeInt(1)
            out.writeInt(questions.size)
            for (question in questions) {
                if (question != null) {
                    out.writeInt(1)
                    question.writeToParcel(out, 0)
                } else {
                    out.writeInt(0)
                }
            }
        } else {
            out.writeInt(0)
        }
        // The creator gets the same 1/0 presence marker before its own parcel data.
        if (creator != null) {
            out.writeInt(1)
            creator.writeToParcel(out, 0)
        } else {
            out.writeInt(0)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<QuizContent> = object : Parcelable.Creator<QuizContent> {
            override fun createFromParcel(`in`: Parcel): QuizContent {
                // Reads follow writeToParcel's order exactly, because Parcel reads are positional.
                // Moving one field on either side shifts every field after it.
                return QuizContent(`in`.readLong(),
                                   `in`.readString(),
                                   `in`.readString(),
                                   `in`.readString(),
                                   `in`.readSerializable() as Date?,
                                   `in`.readSerializable() as Date?,
                                   `in`.readLong(),
                                   `in`.readInt(),
                                   `in`.readInt(),
                                   `in`.readLong(),
                                   `in`.readInt() != 0,
                                   `in`.readInt() != 0,
                                   if (`in`.readInt() != 0) {
                                       // Pre-sizes the list and reads exactly size marker/body
                                       // pairs, keeping nulls at their original positions.
                                       `in`.readInt().let { size ->
                                           ArrayList<QuizQuestion?>(size).apply {
                                               repeat(size) {
                                                   add(if (`in`.readInt() != 0) {
                                                       QuizQuestion.CREATOR.createFromParcel(`in`)
                                                   } else {
                                                       null
                                                   })
                                               }
                                           }
                                       }
                                   } else {
                                       null
                                   },
                                   if (`in`.readInt() != 0) {
                                       User.CREATOR.createFromParcel(`in`)
                                   } else {
                                       null
                                   })
            }

            override fun newArray(size: Int): Array<QuizContent?> {
                // Returns an array of the requested size with every slot null.
                return arrayOfNulls(size)
            }
        }
    }
}
