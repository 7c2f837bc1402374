/*
 * Turns a question's type string into a code by its position in a fixed list, and turns that code
 * into a localized name by the same position.
 */
package com.edmodo.app.model.datastructure.quizzes

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * The kind of a quiz question. The server sends it as a string; answer counting uses the codes 0
 * (multiple choice), 1 (short answer), 2 (fill in the blank), 3 (true/false), 4 (matching) and 5
 * (multiple answer). An unknown string gives -1.
 */
interface QuizQuestionType {
    /**
     * Implementers supply only this string; the derived code and name are computed on each read
     * and kept out of JSON.
     */
    val questionTypeString: String?

    @get:JsonIgnore
    val questionType: Int
        get() = TYPE_STRINGS.indexOf(questionTypeString)

    /** The type's name in the user's language; null for an unknown type. */
    @get:JsonIgnore
    val questionTypeLocalizedString: String?
        get() = TYPE_NAMES.getOrNull(questionType)?.let { Edmodo.getStringById(it) }

    companion object {
        const val TYPE_MULTIPLE_CHOICE = 0
        const val TYPE_SHORT_ANSWER = 1
        const val TYPE_FILL_IN_BLANK = 2
        const val TYPE_TRUE_FALSE = 3
        const val TYPE_MATCHING = 4
        const val TYPE_MULTIPLE_ANSWER = 5

        /**
         * The order of both lists must match the TYPE_* values: "true_false" sits at index 3, so
         * it gives 3 and names R.string.true_false, while an unknown string's -1 finds no name.
         */
        private val TYPE_STRINGS = listOf("multi_choice", "short_answer", "fill_in_blank", "true_false", "matching", "multiple_answer")
        private val TYPE_NAMES = listOf(R.string.multiple_choice, R.string.short_answer, R.string.fill_in_the_blank,
            R.string.true_false, R.string.matching, R.string.multiple_answer)
    }
}
