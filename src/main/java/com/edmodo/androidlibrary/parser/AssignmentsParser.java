/*
 * Parses a JSON array of assignment objects into a list in array order. One AssignmentParser,
 * built with a null argument, is reused for every element.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.assignments.Assignment;
import com.edmodo.androidlibrary.parser.assignments.AssignmentParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentsParser implements Parser<List<Assignment>> {

    @Override
    public List<Assignment> parse(String jsonStr) throws JSONException {
        List<Assignment> assignmentList = new ArrayList<>();
        AssignmentParser parser = new AssignmentParser(null);

        // The input must be a JSON array. An empty array returns an empty list, and any non-object
        // element makes getJSONObject throw JSONException.
        JSONArray array = new JSONArray(jsonStr);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Assignment assignment = parser.parse(obj.toString());
            assignmentList.add(assignment);
        }

        return assignmentList;
    }
}
