/*
 * Lists the modes a quiz screen runs in; TYPE_DEFAULT is another name for TYPE_TAKE_QUIZ, used for
 * screens given no mode.
 */
package com.edmodo.app.page.todo.quiz

/**
 * What a quiz screen is opened for: taking the quiz, viewing a submission's results, or
 * previewing the quiz content.
 */
enum class TransactionType {
    TYPE_TAKE_QUIZ,
    TYPE_VIEW_RESULT,
    TYPE_QUIZ_PREVIEW;

    companion object {
        /** The type of a screen opened without one. */
        @JvmField
        val TYPE_DEFAULT = TYPE_TAKE_QUIZ
    }
}
