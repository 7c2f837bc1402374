/*
 * Turns a JSON array string into a list of quiz questions by handing each element's text to
 * QuizQuestionParser. An empty array yields an empty list, and text that is not an array throws
 * JSONException.
 */
package com.edmodo.androidlibrary.parser.quiz;

import com.edmodo.androidlibrary.datastructure.quizzes.QuizQuestion;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses an array of quiz questions.
 */
public class QuizQuestionsParser implements Parser<List<QuizQuestion>> {

    @Override
    public List<QuizQuestion> parse(String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        List<QuizQuestion> result = new ArrayList<>();

        QuizQuestionParser parser = new QuizQuestionParser();

        // Array order is kept; any failing element throws and aborts the whole list.
        for (int i = 0; i < jsonArray.length(); i++) {
            // getString gives each element as text, so an object element reaches the element
            // parser as its JSON string.
            result.add(parser.parse(jsonArray.getString(i)));
        }

        return result;
    }
}
