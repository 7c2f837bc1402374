package com.edmodo.app.model.datastructure.quizzes

/**
 * One row of a matching question. [type] is 1 for a choice, 2 for the answer-key title, 3 for the
 * spacer before the results and 4 for a result row; [resultIndex] is its "1." label.
 */
data class MatchQuestionItem(
    val type: Int,
    val questionChoice: String? = null,
    val questionAnswer: String? = null,
    val userAnswer: String? = null,
    val resultIndex: String? = null
) {
    /** The user matched this choice to the key's answer. */
    val isCorrect: Boolean
        get() = questionAnswer != null && questionAnswer == userAnswer
}
