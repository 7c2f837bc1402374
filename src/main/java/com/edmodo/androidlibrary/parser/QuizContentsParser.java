/*
 * Parses a JSON array of quiz content objects into a list, feeding each element's JSON text to one
 * shared QuizContentParser in array order.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.parser.quiz.QuizContentParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Object parser Impl for List<QuizContent>
 */
public class QuizContentsParser implements Parser<List<QuizContent>> {

    @Override
    public List<QuizContent> parse(String jsonDataString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonDataString);
        List<QuizContent> quizContents = new ArrayList<QuizContent>();
        QuizContentParser quizContentParser = new QuizContentParser();

        String strQuizContent;
        for (int i = 0; i < jsonArray.length(); i++) {
            strQuizContent = jsonArray.getString(i);
            // Results are added as returned, with no null check. An element that fails to parse
            // throws and discards the whole list.
            quizContents.add(quizContentParser.parse(strQuizContent));
        }

        return quizContents;
    }
}
