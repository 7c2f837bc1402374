/*
 * Builds a QuizQuestion from one question JSON object. The textual "question_type" is mapped to a
 * QuizQuestion type constant, the "choices" strings are copied, and the "answers" array is handed
 * as text to QuizAnswersParser. id and question_type are required. An unrecognised type stops the
 * parse with an unchecked IllegalArgumentException rather than a JSONException.
 */
package com.edmodo.androidlibrary.parser.quiz;

import com.edmodo.androidlibrary.datastructure.quizzes.QuizAnswer;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizQuestion;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This parser parses quiz question.
 *
 */
public class QuizQuestionParser implements Parser<QuizQuestion> {

    // Strings for supported question types.
    private static final String TYPE_MULTI_CHOICE = "multi_choice";
    private static final String TYPE_SHORT_ANSWER = "short_answer";
    private static final String TYPE_FILL_IN_BLANK = "fill_in_blank";
    private static final String TYPE_TRUE_FALSE = "true_false";
    private static final String TYPE_MATCHING = "matching";

    @Override
    public QuizQuestion parse(String responseJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseJson);

        long id = jsonObject.getLong("id");
        // getString throws JSONException when question_type is missing; a present but unknown
        // value reaches the final else below.
        String questionTypeString = jsonObject.getString("question_type");
        int questionType;

        // Changing this mapping changes stored question types.
        if (questionTypeString.equals(TYPE_MULTI_CHOICE)) {
            questionType = QuizQuestion.TYPE_MULTI_CHOICE;

        } else if (questionTypeString.equals(TYPE_SHORT_ANSWER)) {
            questionType = QuizQuestion.TYPE_SHORT_ANSWER;

        } else if (questionTypeString.equals(TYPE_FILL_IN_BLANK)) {
            questionType = QuizQuestion.TYPE_FILL_IN_BLANK;

        } else if (questionTypeString.equals(TYPE_TRUE_FALSE)) {
            questionType = QuizQuestion.TYPE_TRUE_FALSE;

        } else if (questionTypeString.equals(TYPE_MATCHING)) {
            questionType = QuizQuestion.TYPE_MATCHING;

        } else {
            // This exception is unchecked and not a JSONException, so a caller that catches only
            // JSONException will not stop it; for example, "essay" fails here.
            throw new IllegalArgumentException("Invalid question type.");
        }

        String text = JsonUtil.getString(jsonObject, "text");
        String instructions = JsonUtil.getString(jsonObject, "instructions");

        // Unlike QuizAnswerParser, absent choices leave this null instead of an empty list.
        List<String> choices = null;
        JSONArray choiceJsonArray = jsonObject.optJSONArray("choices");
        if (choiceJsonArray != null) {
            choices = new ArrayList<>();
            for (int i = 0; i < choiceJsonArray.length(); i ++) {
                choices.add(choiceJsonArray.getString(i));
            }
        }

        // answers likewise stays null when the key is missing or not an array.
        List<QuizAnswer> answers = null;
        JSONArray answerJsonArray = jsonObject.optJSONArray("answers");
        if (answerJsonArray != null) {
            QuizAnswersParser quizAnswersParser = new QuizAnswersParser();
            answers = quizAnswersParser.parse(answerJsonArray.toString());
        }

        long libraryItemId = jsonObject.optLong("library_item_id");

        return new QuizQuestion(id, questionType, text, instructions, choices, answers,
                libraryItemId);
    }
}
