/*
 * Shows the already-submitted quiz dialog for a quiz fragment. Each of its two buttons finishes
 * the fragment, and the first one also opens the result view when the fragment holds a quiz.
 */
package com.edmodo.app.page.todo.quiz

import androidx.fragment.app.FragmentActivity
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.util.ActivityUtil

internal class QuizAlreadySubmittedDialogAction(private val fragment: QuizFragment)
    : (FragmentActivity) -> Unit {

    override fun invoke(activity: FragmentActivity) {
        AlertDialogFactory.showQuizAlreadySubmittedDialog(
            activity,
            { _, _ ->
                val quiz = fragment.quiz
                if (quiz != null) {
                    val intent = QuizActivity.viewResult(quiz, fragment.quizSubmission)
                    ActivityUtil.startActivity(fragment, intent)
                }
                // This runs even when quiz is null, so the fragment always closes.
                FragmentExtension.finish(fragment)
            },
            { _, _ ->
                FragmentExtension.finish(fragment)
            }
        )
    }
}
