package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query
import java.util.Date

/**
 * Quizzes assigned to groups or students. Recipients are the object RecipientParams.create makes.
 */
interface QuizzesService {

    /**
     * The quiz; a parent asks with the child [submitterId] to see the child's results.
     */
    @GET(url = "/quizzes/{id}")
    fun getQuiz(@Path id: Long, @Query submitterId: Long? = null): Quiz

    /**
     * Assigns the quiz content [quizContentId] to [recipients], due at [dueAt], opened at
     * [scheduledAt], with a [timeLimit] in seconds.
     */
    @POST(url = "/quizzes")
    fun createQuiz(
        @BodyField quizContentId: Long,
        @BodyField dueAt: Date?,
        @BodyField scheduledAt: Date?,
        @BodyField timeLimit: Long,
        @BodyField recipients: Map<String, Any?>?,
        @BodyField lockAfterDue: Boolean,
        @BodyField saveToGradebook: Boolean,
        @BodyField randomOrder: Boolean,
        @BodyField showResults: Boolean,
        @BodyField showScore: Boolean
    ): Quiz?

    /**
     * Marks the quiz reviewed (or not) by the teacher.
     */
    @PUT(url = "/quizzes/{id}")
    @NoContent
    fun updateQuiz(@Path id: Long, @BodyField reviewed: Boolean?)
}
