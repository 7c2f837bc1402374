/*
 * Turns one answer JSON object into a QuizAnswer. Scalar fields are read with defaults, and the
 * flat "choices" array and the nested "choices_list" array of arrays are copied into string lists.
 * Missing keys yield defaults rather than failing, but a non-array entry inside "choices_list"
 * raises JSONException.
 */
package com.edmodo.androidlibrary.parser.quiz;

import com.edmodo.androidlibrary.datastructure.quizzes.QuizAnswer;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This parser parses quiz answer.
 *
 */
public class QuizAnswerParser implements Parser<QuizAnswer> {

    @Override
    public QuizAnswer parse(String responseJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseJson);
        long id = jsonObject.optLong("id");
        String text = jsonObject.optString("text");

        // An absent or non-array "choices" leaves this list empty rather than null, so the
        // QuizAnswer always receives a list.
        List<String> choices = new ArrayList<>();
        JSONArray choicesArray = jsonObject.optJSONArray("choices");
        if (choicesArray != null) {
            for (int i = 0; i < choicesArray.length(); i++) {
                choices.add(choicesArray.getString(i));
            }
        }
        List<List<String>> choicesList = new ArrayList<List<String>>();
        {
            // The surrounding block keeps choicesListArray local, and a missing key leaves
            // choicesList empty.
            JSONArray choicesListArray = jsonObject.optJSONArray("choices_list");
            if (choicesListArray != null) {
                choicesList.addAll(parseChoicesListJsonArray(choicesListArray));
            }
        }
        boolean isCorrect = jsonObject.optBoolean("is_correct");
        double points = jsonObject.optDouble("points", 0);
        int pointsTotal = jsonObject.optInt("points_total");
        long libraryItemId = jsonObject.optLong("library_item_id");
        return new QuizAnswer(id, text, choices, choicesList, isCorrect, points, pointsTotal, libraryItemId);
    }

    /**
     * Copies each inner array in order, so [["a","b"],["c"]] becomes [[a, b], [c]], with each list
     * presized to its array length. getJSONArray throws JSONException if an element is not an
     * array, which aborts the whole answer parse.
     */
    private List<List<String>> parseChoicesListJsonArray(JSONArray choicesListJsonArray)
            throws JSONException {
        int size = choicesListJsonArray.length();
        List<List<String>> choicesList = new ArrayList<List<String>>(size);
        for (int i = 0; i < size; ++i) {
            JSONArray choicesStringsJsonArray = choicesListJsonArray.getJSONArray(i);
            int length = choicesStringsJsonArray.length();
            List<String> strings = new ArrayList<String>(length);
            for (int j = 0; j < length; ++j) {
                String string = choicesStringsJsonArray.getString(j);
                strings.add(string);
            }
            choicesList.add(strings);
        }
        return choicesList;
    }
}
