package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.quizzes.QuizUserAnswer
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.POST

/**
 * A student's answers to the questions of a quiz they are taking.
 */
interface QuizUserAnswersService {

    /**
     * Answers the question [quizQuestionId] of [questionType] with a chosen [answerId], a [text],
     * or choices ([choicesString] or, for true/false items, [choicesBool]).
     */
    @POST(url = "/quiz_user_answers")
    fun createQuizUserAnswer(
        @BodyField quizId: Long,
        @BodyField quizQuestionId: Long,
        @BodyField questionType: String?,
        @BodyField answerId: Long?,
        @BodyField text: String?,
        @BodyField(name = "choices") choicesString: List<String>?,
        @BodyField(name = "choices") choicesBool: List<Boolean>?
    ): QuizUserAnswer?
}
