/*
 * Builds a QuizUserAnswer from the top-level id, quiz_id and status plus the nested "question",
 * "answer" and "creator" objects. Those three are passed as JSON text to QuizQuestionParser,
 * QuizAnswerParser and UserParser respectively. id, quiz_id, question, answer and creator are all
 * required.
 */
package com.edmodo.androidlibrary.parser.quiz;

import com.edmodo.androidlibrary.datastructure.quizzes.QuizAnswer;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizQuestion;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizUserAnswer;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.UserParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This parser parses quiz user answer.
 *
 */
public class QuizUserAnswerParser implements Parser<QuizUserAnswer> {

    @Override
    public QuizUserAnswer parse(String responseJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseJson);

        long id = jsonObject.getLong("id");
        long quizId = jsonObject.getLong("quiz_id");
        // A missing status becomes the empty string before QuizUserAnswer.statusToInt maps it.
        String statusString = jsonObject.optString("status", "");
        int status = QuizUserAnswer.statusToInt(statusString);

        QuizQuestionParser quizParser = new QuizQuestionParser();
        // Besides JSONException, QuizQuestionParser throws IllegalArgumentException for an unknown
        // question type, which ends this parse too.
        QuizQuestion question = quizParser.parse(jsonObject.getString("question"));

        QuizAnswerParser quizAnswerParser = new QuizAnswerParser();
        QuizAnswer answer = quizAnswerParser.parse(jsonObject.getString("answer"));

        UserParser userParser = new UserParser();
        User creator = userParser.parse(jsonObject.getString("creator"));

        return new QuizUserAnswer(id, quizId, status, question, answer, creator);
    }
}
