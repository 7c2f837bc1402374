/*
 * Splits quiz question text into words with blank markers, reads multiple-answer choices as
 * booleans, and counts answered against total items for an answer according to the question's
 * numeric type.
 */
package com.edmodo.app.model.datastructure.quizzes

import com.edmodo.library.core.kotlin.equalsIgnoreCase
import com.edmodo.library.core.kotlin.splitAndTransform

const val QUESTION_NEW_LINE = "\n"
const val QUESTION_BLANK = "_____"
const val MATH_REG = "\\[math\\](.*?)\\[/math\\]"

fun QuizQuestion.toFillInBlankWords(): List<String>? {
    // Math blocks, underscore runs, punctuation and whitespace all act as split points; the lambda
    // returns null for empty or whitespace-only pieces.
    return text?.splitAndTransform(Regex("$MATH_REG|_+|[,!;\\s.?]")) { word, _ ->
        if (word.isEmpty() || word.trim().isEmpty()) {
            null
        } else {
            // Any underscore-led piece becomes the fixed five-underscore blank marker, whatever
            // its length.
            if (word.startsWith("_")) QUESTION_BLANK else HtmlService.decodeHtml(word)
        }
    }
}

fun QuizAnswer.toMultipleAnswerResult(): List<Boolean>? =
    choices?.map { choiceName ->
        choiceName.equalsIgnoreCase("true")
    }

// Answered count and total count, chosen by the raw question type of the question
fun QuizAnswer?.toAnswerStatus(quizQuestion: QuizQuestion? = null): AnswerStatus {
    return when(quizQuestion?.questionType) {
        0 -> {
            AnswerStatus(if (this?.id.isNullOrEmpty()) 0 else 1, 1)
        }
        1 -> {
            AnswerStatus(if (this?.text.isNullOrBlank()) 0 else 1, 1)
        }
        2 -> {
            // Example: choices ["a", " ", "b"] count 2 answered; the total is the first stored
            // answer's choice count, else the number of blank markers in the question text, else
            // 0.
            val answerCount = this?.choices?.count { !it.isNullOrBlank() } ?: 0
            val questionCount = quizQuestion.answers?.getOrNull(0)?.choices?.size ?:
                                quizQuestion.toFillInBlankWords()?.count {
                                    it == QUESTION_BLANK
                                } ?: 0
            AnswerStatus(answerCount, questionCount)
        }
        3 -> {
            AnswerStatus(if (this?.id.isNullOrEmpty()) 0 else 1, 1)
        }
        4 -> {
            val answerCount = this?.choices?.count { !it.isNullOrEmpty() } ?: 0
            val questionCount = quizQuestion.choices?.size ?: 0
            AnswerStatus(answerCount, questionCount)
        }
        5 -> {
            AnswerStatus(if (this?.toMultipleAnswerResult()?.any { it } == true) 1 else 0, 1)
        }
        else -> {
            // Null or unlisted question types count as one unanswered item.
            AnswerStatus(0, 1)
        }
    }
}
