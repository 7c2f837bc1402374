/*
 * Builds a Quiz from a quiz JSON object. Scalar fields come from top-level keys, the
 * "quiz_content" value is parsed again by QuizContentParser, and MessageMetaDataParser reads the
 * same top-level JSON for message metadata. The submission given to the constructor is not read
 * from JSON; it is attached to every Quiz this instance returns. id, due_at and quiz_content are
 * required, so their absence throws JSONException.
 */
package com.edmodo.androidlibrary.parser.quiz;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.quizzes.Quiz;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizSubmission;
import com.edmodo.androidlibrary.datastructure.stream.MessageMetaData;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.stream.MessageMetaDataParser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This parser parses quiz object.
 *
 */
public class QuizParser implements Parser<Quiz> {

    // String definition for quiz status.
    private static final String STATUS_ASSIGNED = "assigned";
    private static final String STATUS_RUNNING = "running";
    private static final String STATUS_FINISHED = "finished";
    private static final String STATUS_GRADED = "graded";

    /**
     * Supplied once by the caller and passed unchanged into each Quiz built by this parser
     * instance.
     */
    private QuizSubmission mQuizSubmission;

    public QuizParser(QuizSubmission quizSubmission) {
        mQuizSubmission = quizSubmission;
    }

    @Override
    public Quiz parse(String responseJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseJson);
        long id = jsonObject.getLong("id");
        String dueAtTimeStamp = jsonObject.getString("due_at");
        Date dueAt = DateUtil.getDateFromUTCString(dueAtTimeStamp);
        long timeLimit = jsonObject.optLong("time_limit");

        boolean randomOrder = jsonObject.optBoolean("random_order");
        boolean autoGrade = jsonObject.optBoolean("auto_grade");
        boolean saveToGradebook = jsonObject.optBoolean("save_to_gradebook");
        boolean showResults = jsonObject.optBoolean("show_results");
        boolean isLocked = jsonObject.optBoolean("locked");

        int turnedInCount = jsonObject.optInt("turned_in_count");

        String statusString = JsonUtil.getString(jsonObject, "status");
        int status = getStatus(statusString);

        QuizContentParser quizContentParser = new QuizContentParser();
        // getString hands the nested quiz_content value over as JSON text, which QuizContentParser
        // then turns into its own JSONObject.
        QuizContent quizContent = quizContentParser.parse(jsonObject.getString("quiz_content"));

        MessageMetaDataParser messageMetaDataParser = new MessageMetaDataParser();
        // The whole response string is passed, so message metadata is read from the same top-level
        // keys as the quiz fields.
        MessageMetaData messageMetaData = messageMetaDataParser.parse(responseJson);

        return new Quiz(id, messageMetaData, dueAt, timeLimit, randomOrder, autoGrade,
                saveToGradebook, showResults, isLocked, turnedInCount, status, quizContent,
                mQuizSubmission);
    }

    // Unknown or empty status falls back to assigned.
    private int getStatus(String statusString) {
        // An empty, null or unrecognised status stays assigned.
        int type = Quiz.STATUS_ASSIGNED;

        if (!TextUtils.isEmpty(statusString)) {
            // The string switch compares with equals, so matching is case-sensitive: "Graded"
            // keeps the assigned default, while "graded" maps to Quiz.STATUS_GRADED.
            switch (statusString) {
                case STATUS_ASSIGNED:
                    type = Quiz.STATUS_ASSIGNED;
                    break;

                case STATUS_RUNNING:
                    type = Quiz.STATUS_RUNNING;
                    break;

                case STATUS_FINISHED:
                    type = Quiz.STATUS_FINISHED;
                    break;

                case STATUS_GRADED:
                    type = Quiz.STATUS_GRADED;
                    break;
            }
        }
        return type;
    }
}
