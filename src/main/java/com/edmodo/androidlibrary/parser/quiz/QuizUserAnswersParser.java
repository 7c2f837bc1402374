/*
 * Turns a JSON array string into a list of a user's quiz answers by handing each element's text to
 * QuizUserAnswerParser. An empty array yields an empty list, and text that is not an array throws
 * JSONException.
 */
package com.edmodo.androidlibrary.parser.quiz;

import com.edmodo.androidlibrary.datastructure.quizzes.QuizUserAnswer;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses an array of a user's quiz answers.
 */
public class QuizUserAnswersParser implements Parser<List<QuizUserAnswer>> {

    @Override
    public List<QuizUserAnswer> parse(String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        List<QuizUserAnswer> result = new ArrayList<>();

        // One element parser is made per call and reused for every element of the array.
        QuizUserAnswerParser parser = new QuizUserAnswerParser();

        // Array order is kept; any failing element throws and aborts the whole list.
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(parser.parse(jsonArray.getString(i)));
        }

        return result;
    }
}
