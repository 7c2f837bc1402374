/*
 * Loads the data a quiz fragment needs. It shows the loading view, then starts the server-time
 * request and, depending on the transaction type, a content request (preview) or a grades request
 * (view result); all of these are started with asyncIO before any await, so they overlap. It then
 * awaits them in order, writes each result onto the fragment, and calls showQuizContent(false) on
 * success or showQuizContent(true) after logging a NetworkError.
 */
package com.edmodo.app.page.todo.quiz

import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.ThirdPartyAPI
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.asyncIO
import kotlinx.coroutines.CoroutineScope

/**
 * Handle all requests require for quiz.
 */
internal class RequestQuizRoutine(private val fragment: QuizFragment) {

    suspend fun CoroutineScope.run() {
        fragment.showLoadingView()

        try {
            val currentTimeDeferred = asyncIO { ThirdPartyAPI.getService().getCurrentTime() }

            val quizContentDeferred = if (fragment.type == TransactionType.TYPE_QUIZ_PREVIEW) {
                asyncIO { OneAPI.getService().getQuizContentById(fragment.quizContentId) }
            } else {
                null
            }

            val gradesDeferred = if (fragment.type == TransactionType.TYPE_VIEW_RESULT) {
                asyncIO {
                    OneAPI.getService().getSubmitterGrades(
                        "quiz",
                        fragment.quizId,
                        fragment.submitterId,
                        1000
                    )
                }
            } else {
                null
            }

            // A null clock leaves the fragment's existing clock unchanged.
            currentTimeDeferred.await()?.let { clock ->
                fragment.clock = clock
            }

            quizContentDeferred?.await()?.let { content ->
                FragmentExtension.getFragment(fragment).quizContent = content
                fragment.edmodoLibraryItem?.item = content
                fragment.assignMenu?.isVisible = true
            }

            // Only the first grade is kept, and a null or empty list leaves the quiz grade
            // unchanged.
            gradesDeferred?.await()?.data?.takeIf { it.isNotEmpty() }?.let { grades ->
                fragment.quiz?.grade = grades.firstOrNull()
            }

            fragment.showQuizContent(false)
        } catch (error: NetworkError) {
            LogUtil.e(error)
            fragment.showQuizContent(true)
        }
    }
}
