/*
 * Builds the OneAPI request for submissions to the cached quiz, starting at page 1 and passing
 * only the quiz id otherwise.
 */
package com.edmodo.app.page.stream.detail

import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.stream.TimelineContent
import com.edmodo.app.model.network.OneAPI

/**
 * fetch casts cacheContent to Quiz, so other content types throw ClassCastException.
 */
internal class QuizSubmissionsRequest(private val cacheContent: TimelineContent) {

    // The first and third parameters keep their defaults.
    fun fetch() =
        OneAPI.service.getQuizSubmissionsByUser(
            quizId = (cacheContent as Quiz).id, page = 1
        )
}
