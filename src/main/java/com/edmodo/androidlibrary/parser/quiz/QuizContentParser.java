/*
 * Builds a QuizContent from a quiz-content JSON object. The "questions" array is handed to
 * QuizQuestionsParser and the nested "creator" to UserParser, each as JSON text. id, url and title
 * are required and throw JSONException when absent, while the remaining fields fall back to
 * defaults or null. encode goes the other way but writes only the id.
 */
package com.edmodo.androidlibrary.parser.quiz;

import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizQuestion;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This parser parses quiz content.
 *
 */
public class QuizContentParser implements Parser<QuizContent> {

    @Override
    public QuizContent parse(String responseJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseJson);

        // getLong and getString throw JSONException on a missing key, so these three fields are
        // mandatory.
        long id = jsonObject.getLong("id");
        String url = jsonObject.getString("url");
        String title = jsonObject.getString("title");
        String description = JsonUtil.getString(jsonObject, "description");

        String createdDateString = JsonUtil.getString(jsonObject, "created_at");
        Date createdAt = DateUtil.getDateFromUTCString(createdDateString);

        String modifiedDateString = JsonUtil.getString(jsonObject, "modified_at");
        Date modifiedAt = DateUtil.getDateFromUTCString(modifiedDateString);

        int timeLimit = jsonObject.optInt("time_limit", 0);
        int numOfQuestions = jsonObject.optInt("num_questions");
        int totalPoints = jsonObject.optInt("total_points");
        long baseQuizId = jsonObject.optLong("base_quiz_id");
        boolean randomOrder = jsonObject.optBoolean("random_order");
        // A missing "valid" flag counts as valid, unlike random_order here, which defaults to
        // false.
        boolean isValid = jsonObject.optBoolean("valid", true);

        // questions stays null, not empty, when the key is absent or not an array.
        List<QuizQuestion> questions = null;
        JSONArray questionJsonArray = jsonObject.optJSONArray("questions");
        if (questionJsonArray != null) {
            QuizQuestionsParser quizQuestionsParser = new QuizQuestionsParser();
            questions = quizQuestionsParser.parse(questionJsonArray.toString());
        }

        User creator = null;
        // The creator is parsed only when JsonUtil.getString gives non-null text; otherwise
        // creator stays null.
        String creatorJson = JsonUtil.getString(jsonObject, "creator");
        if (creatorJson != null) {
            UserParser userParser = new UserParser();
            creator = userParser.parse(creatorJson);
        }

        return new QuizContent(id, url, title, description, createdAt, modifiedAt, timeLimit,
                numOfQuestions, totalPoints, baseQuizId, randomOrder, isValid, questions, creator);
    }

    /**
     * Produces a JSON object holding only "id". That is enough to identify the content, but it
     * could not be fed back to parse, which requires url and title.
     */
    public JSONObject encode(QuizContent quizContent) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", quizContent.getId());
        return jsonObject;
    }
}
