/*
 * Parses a top-level JSON array of submissions by passing each element's text to one reused
 * QuizSubmissionParser, keeping array order; an empty array gives an empty list.
 */
package com.edmodo.androidlibrary.parser.quiz;

import com.edmodo.androidlibrary.datastructure.quizzes.QuizSubmission;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This parser parses quiz submission list.
 *
 */
public class QuizSubmissionsParser implements Parser<List<QuizSubmission>> {

    @Override
    public List<QuizSubmission> parse(String responseJson) throws JSONException {
        List<QuizSubmission> answers = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(responseJson);
        QuizSubmissionParser parser = new QuizSubmissionParser();
        for (int i = 0; i < jsonArray.length(); i ++) {
            // Any element that fails to parse throws, and the submissions collected so far are
            // discarded.
            QuizSubmission answer = parser.parse(jsonArray.getString(i));
            answers.add(answer);
        }

        return answers;
    }
}
