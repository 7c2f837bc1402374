/*
 * GETs one quiz content with its id added as a segment; QuizContentParser turns the response into
 * the QuizContent passed to the callback, so the result holds the full quiz.
 */
package com.edmodo.parents.network;

import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.quiz.QuizContentParser;

/**
 * Gets a quiz's content (its questions and answers) by id.
 */
public class GetQuizContentRequest extends OneAPIRequest<QuizContent> {

    private static final String API_NAME = "quiz_contents";

    public GetQuizContentRequest(long quizContentId, NetworkCallback<QuizContent> callback) {
        super(Method.GET, API_NAME, new QuizContentParser(), callback);
        addSegment(quizContentId);
    }
}
