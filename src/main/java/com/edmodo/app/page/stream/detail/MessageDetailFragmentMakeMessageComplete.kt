/*
 * Fills a stream message's quiz or assignment with the current user's submission, and for an
 * assignment also the grade. Requests based on the cached message start in parallel while the
 * fresh message is still loading. When the fresh message arrives, its content id is compared with
 * the cached one: on a match the prefetched results are used, otherwise the requests are made
 * again for the fresh id. Results are written onto the fresh message's content objects, and the
 * function returns nothing.
 */
package com.edmodo.app.page.stream.detail

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.AssignmentSubmission
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.library.core.datastructure.getLongIdOrZero
import com.edmodo.library.core.kotlin.asyncIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * With a null cacheMessage no prefetch starts, so the awaited fallbacks below yield null.
 */
internal suspend fun CoroutineScope.makeMessageComplete(cacheMessage: Message?, messageDef: Deferred<Message?>) {
    val cacheTimeline = cacheMessage?.content as? TimelineItem
    val cachedContent = cacheTimeline?.content

    // Nothing is loaded for an assignment created by the current user
    if (cachedContent is Assignment && cachedContent.creator?.id ==  Session.getCurrentUserId()) {
        return
    }

    // Started before awaiting messageDef so the requests overlap the message load; each deferred
    // stays null when the cached content is of the other kind.
    val quizDeffe: Deferred<PageResult<QuizSubmission>?>? =
        if (cachedContent is Quiz) asyncIO {
            OneAPI.service.getQuizSubmissionsByUser(quizId = cachedContent.id, perPage = 1)
        } else null

    val assignmentDeffer: Deferred<PageResult<AssignmentSubmission>?>? =
        if (cachedContent is Assignment) asyncIO {
            OneAPI.service.getUserAllSubmissions(cachedContent.id, Session.getCurrentUserId(), true, perPage = 1)
        } else null

    val assignmentGradeDeffer: Deferred<PageResult<Grade>?>? =
        if (cachedContent is Assignment) asyncIO {
            OneAPI.service.getSubmitterGrades("assignment", cachedContent.id, Session.getCurrentUserId(), 1)
        } else null

    // A null fresh message leaves everything untouched; the prefetched deferreds are then never
    // awaited here.
    messageDef.await()?.let {
        val timelineItem = it.content as? TimelineItem

        when (val content = timelineItem?.content) {
            is Quiz ->
                content
                        .takeIf {
                            // Example: cached quiz id 12 and fresh quiz id 12 fail this check and
                            // reuse quizDeffe; a fresh id of 15 passes and is loaded directly.
                            it.id != cachedContent.getLongIdOrZero()
                        }
                        ?.let {
                            // A different quiz than the cached one: load its submission directly
                            val submissionRequest = OneAPI.service.getQuizSubmissionsByUser(quizId = it.id, perPage = 1)
                            // The lambda ends in an assignment, so it returns Unit rather than
                            // null, and the elvis fallback runs only when takeIf rejected the
                            // quiz.
                            content.submission = submissionRequest?.data?.firstOrNull()
                        } ?: content.let {
                            val result = quizDeffe?.await()
                            it.submission = result?.data?.firstOrNull()
                        }
            is Assignment -> {
                content
                        .takeIf { it.id != cachedContent.getLongIdOrZero() }
                        ?.apply {
                            if (creator?.id == Session.getCurrentUserId()) {
                                // This labelled return leaves the outer let on messageDef, so an
                                // assignment created by the current user keeps whatever submission
                                // and grade it arrived with.
                                return@let
                            }

                            // A different assignment than the cached one: load submission and grade directly
                            val submissionReq = OneAPI.service.getUserAllSubmissions(this.id, Session.getCurrentUserId(), true, perPage = 1)
                            val gradeReq = OneAPI.service.getSubmitterGrades("assignment", this.id, Session.getCurrentUserId(), 1)

                            submission = submissionReq?.data?.firstOrNull()
                            grade = gradeReq?.data?.firstOrNull()
                        } ?: content.let {
                            // Same id as the cached assignment, so the prefetched submission and
                            // grade are reused instead of being requested a second time.
                            val submissionReq = assignmentDeffer?.await()
                            it.submission = submissionReq?.data?.firstOrNull()

                            val gradeReq = assignmentGradeDeffer?.await()
                            it.grade = gradeReq?.data?.firstOrNull()
                        }
            }
        }
    }
}
