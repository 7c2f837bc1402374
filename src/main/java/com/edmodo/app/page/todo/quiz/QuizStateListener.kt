package com.edmodo.app.page.todo.quiz

/**
 * Hears from the quiz screen how the user moves through the questions and the overview sheet.
 */
interface QuizStateListener {
    /** The question at [position] of [totalCount] is shown. */
    fun quizPositionChange(position: Int, totalCount: Int)

    /** The overview sheet is dragged; [ratio] is 0 collapsed and 1 expanded. */
    fun quizOverviewSliding(ratio: Float)

    /** The overview sheet's state changed to a BottomSheetBehavior state. */
    fun onQuizOverviewStateChanged(newState: Int)
}
