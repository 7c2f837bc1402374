package com.edmodo.androidlibrary.parser.grades;

import com.edmodo.androidlibrary.datastructure.grades.Grade;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses a JSON array of grade objects, keeping array order; an empty array gives an empty list.
 */
public class GradesParser implements Parser<List<Grade>> {
    public GradesParser() {}

    /**
     * Parses a JSON array of Grades into a List.
     * @param jsonString String of JSON to parse
     * @return List<Grade>
     * @throws JSONException
     */
    @Override
    public List<Grade> parse(String jsonString) throws JSONException {
        JSONArray json = new JSONArray(jsonString);

        List<Grade> gradesList = new ArrayList<Grade>();

        GradeParser parser = new GradeParser();
        for (int ii = 0; ii < json.length(); ii++) {
            // One failing element throws and aborts the whole list; no partial result is returned.
            Grade grade = parser.parse(json.getString(ii));

            gradesList.add(grade);
        }

        return gradesList;
    }
}
