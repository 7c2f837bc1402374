/*
 * GETs a user's quiz answers, filtered by creator id and quiz id as URL parameters and optionally
 * narrowed to one question, and parses them into a list of QuizUserAnswer for the callback.
 */
package com.edmodo.parents.network;

import com.edmodo.androidlibrary.datastructure.quizzes.QuizUserAnswer;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.quiz.QuizUserAnswersParser;

import java.util.List;

/**
 * Gets the answers a user gave in a quiz.
 */
public class GetQuizUserAnswersRequest extends OneAPIRequest<List<QuizUserAnswer>> {

    private static final String API_NAME = "quiz_user_answers";

    /**
     * @param quizQuestionId A question to restrict the answers to, or 0 for all of them.
     */
    public GetQuizUserAnswersRequest(long creatorId, long quizId, long quizQuestionId,
            NetworkCallback<List<QuizUserAnswer>> callback) {
        super(Method.GET, API_NAME, new QuizUserAnswersParser(), callback);
        addUrlParam("creator_id", creatorId);
        addUrlParam("quiz_id", quizId);
        // For example, creatorId 5, quizId 9 and quizQuestionId 0 send only creator_id=5 and
        // quiz_id=9.
        if (quizQuestionId != 0) {
            addUrlParam("quiz_question_id", quizQuestionId);
        }
    }
}
