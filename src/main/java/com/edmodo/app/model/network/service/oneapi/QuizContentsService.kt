/*
 * Reads one quiz content by its id.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.network.http.GET
import com.edmodo.network.http.Path

/**
 * Quizzes as written (questions and answers), before they are assigned.
 */
interface QuizContentsService {

    /**
     * The result is nullable, so callers handle a missing quiz content.
     */
    @GET(url = "/quiz_contents/{id}")
    fun getQuizContentById(@Path id: Long): QuizContent?
}
