/*
 * Turns a JSON array string into a list of quiz answers by handing each element's text to
 * QuizAnswerParser. An empty array yields an empty list, and text that is not an array throws
 * JSONException.
 */
package com.edmodo.androidlibrary.parser.quiz;

import com.edmodo.androidlibrary.datastructure.quizzes.QuizAnswer;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses an array of quiz answers.
 */
public class QuizAnswersParser implements Parser<List<QuizAnswer>> {

    @Override
    public List<QuizAnswer> parse(String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        List<QuizAnswer> result = new ArrayList<>();

        // One element parser is made per call and reused for every element.
        QuizAnswerParser parser = new QuizAnswerParser();

        // Array order is kept; any failing element throws and aborts the whole list.
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(parser.parse(jsonArray.getString(i)));
        }

        return result;
    }
}
