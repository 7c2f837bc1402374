/*
 * Answer progress of one quiz question.
 */
package com.edmodo.app.model.datastructure.quizzes

/**
 * How much of a question the user has answered: [answered] parts of [total]. [status] is 0 when
 * nothing is answered, 1 when partly answered and 2 when every part is.
 */
data class AnswerStatus(val answered: Int, val total: Int) {
    /**
     * 2 of 3 answered gives 1 and 3 of 3 gives 2; a total of 0 with nothing answered still gives
     * 0.
     */
    val status: Int
        get() = when {
            answered <= 0 -> 0
            answered < total -> 1
            else -> 2
        }
}
