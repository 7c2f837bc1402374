/*
 * Fetches a quiz's user answers page by page. The public constructor either sets URL params on
 * itself for a single page or builds one child request per page. request() runs the children
 * through requestAll when they exist, and otherwise makes its own single call.
 */
package com.edmodo.app.model.network.get

import com.edmodo.app.model.datastructure.quizzes.QuizUserAnswer
import com.edmodo.app.model.network.EdmodoRequestResult
import com.edmodo.app.model.network.NetworkCallback
import com.edmodo.app.model.network.OneAPIRequest
import kotlinx.coroutines.runBlocking

class GetQuizUserAnswersRequest private constructor(callback: NetworkCallback<List<QuizUserAnswer>>?) :
        OneAPIRequest<List<QuizUserAnswer>>(0,
                API_NAME,
                callback) {

    // Set only when the answers span more than one page; one request per page.
    private var requests: List<GetQuizUserAnswersRequest>? = null

    /**
     * size is the expected answer count and only chooses between one request and several pages.
     */
    constructor(
            creatorId: Long,
            quizId: Long,
            quizQuestionId: Long,
            size: Int,
            callback: NetworkCallback<List<QuizUserAnswer>>?)
            : this(callback) {

        if (size <= PER_PAGE_SIZE) {
            init(creatorId, quizId, quizQuestionId, 1)
        } else {
            // Ceiling division: a size of 60 gives (60 + 24) / 25 = 3 pages.
            val pageCount = (size + PER_PAGE_SIZE - 1) / PER_PAGE_SIZE

            // Child requests carry no callback, so only this outer request's callback reaches the
            // base class.
            requests = (1..pageCount).map { page ->
                GetQuizUserAnswersRequest(null).init(creatorId, quizId, quizQuestionId, page)
            }
        }
    }

    private fun init(
            creatorId: Long,
            quizId: Long,
            quizQuestionId: Long,
            page: Int): GetQuizUserAnswersRequest {

        addUrlParam("creator_id", creatorId)
        addUrlParam("quiz_id", quizId)
        addUrlParam("per_page", PER_PAGE_SIZE)
        addUrlParam("page", page)
        // A question id of 0 leaves the question filter off.
        if (quizQuestionId != 0L) {
            addUrlParam("quiz_question_id", quizQuestionId)
        }

        return this
    }

    override fun request(): EdmodoRequestResult<List<QuizUserAnswer>> {
        // runBlocking holds the calling thread until requestAll finishes.
        return requests?.let { requests ->
            runBlocking {
                requestAll(requests)
            }
        } ?: super.request()
    }

    private companion object {

        private const val API_NAME = "quiz_user_answers"
        private const val PER_PAGE_SIZE = 25
    }

}
