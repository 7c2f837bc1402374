/*
 * Builds a QuizSubmission from one submission JSON object. The "status" text becomes a code
 * through TypeUtil, three timestamp strings become dates through DateUtil, and the nested
 * "creator" becomes a User through UserParser. id, quiz_id, status and creator are required and
 * throw JSONException when absent, while the count fields default to 0.
 */
package com.edmodo.androidlibrary.parser.quiz;

import com.edmodo.androidlibrary.datastructure.quizzes.QuizSubmission;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;
import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This parser parses quiz submission.
 *
 */
public class QuizSubmissionParser implements Parser<QuizSubmission> {

    @Override
    public QuizSubmission parse(String responseJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseJson);
        long id = jsonObject.getLong("id");
        long quizId = jsonObject.getLong("quiz_id");

        String quizSubmissionStatusString = jsonObject.getString("status");
        int quizSubmissionStatus = TypeUtil.getQuizSubmissionStatus(quizSubmissionStatusString);
        int score = jsonObject.optInt("score");
        int totalPoints = jsonObject.optInt("total_points");
        int numOfGradedQuestions = jsonObject.optInt("num_graded_questions");
        int numOfCorrectAnswers = jsonObject.optInt("num_correct_answers");

        // dateString is reused for the three timestamps, so each is converted before the variable
        // is overwritten; the order of these pairs matters.
        String dateString = JsonUtil.getString(jsonObject, "submitted_at");
        Date submittedDate = DateUtil.getDateFromUTCString(dateString);
        dateString = JsonUtil.getString(jsonObject, "started_at");
        Date startedDate = DateUtil.getDateFromUTCString(dateString);
        dateString = JsonUtil.getString(jsonObject, "finished_at");
        Date finishedDate = DateUtil.getDateFromUTCString(dateString);

        UserParser userParser = new UserParser();
        // Unlike QuizContentParser, a submission without a creator fails here instead of leaving
        // creator null.
        User creator = userParser.parse(jsonObject.getString("creator"));

        return new QuizSubmission(id, quizId, quizSubmissionStatus, score, totalPoints,
                numOfGradedQuestions, numOfCorrectAnswers, submittedDate, startedDate, finishedDate,
                creator);
    }
}
