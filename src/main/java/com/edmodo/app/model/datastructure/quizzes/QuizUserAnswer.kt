package com.edmodo.app.model.datastructure.quizzes

import android.os.Parcelable
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.library.core.datastructure.LongIdentifiable
import kotlinx.android.parcel.Parcelize

/**
 * A user's answer to one quiz question, as the server stores it: the question, the answer given
 * and its grading status ("correct", "partially_correct", "incorrect", "ungraded").
 */
@Parcelize
data class QuizUserAnswer(
    override val id: Long,
    val quizId: Long = 0L,
    val status: String? = null,
    val question: QuizQuestion? = null,
    val answer: QuizAnswer? = null,
    val creator: User? = null
) : Parcelable, LongIdentifiable
