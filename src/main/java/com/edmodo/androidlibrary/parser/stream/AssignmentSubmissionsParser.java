/*
 * Parses a JSON array of submission objects into a list in array order, reusing one
 * AssignmentSubmissionParser.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.assignments.AssignmentSubmission;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AssignmentSubmissionsParser implements Parser<List<AssignmentSubmission>> {
    @Override
    public List<AssignmentSubmission> parse(String jsonString) throws JSONException {
        JSONArray json = new JSONArray(jsonString);

        List<AssignmentSubmission> list = new ArrayList<>();
        AssignmentSubmissionParser parser = new AssignmentSubmissionParser();

        for (int i = 0, len = json.length(); i < len; i++) {
            // getJSONObject throws if an element is not an object; the object is serialized back
            // to text because the element parser takes a string.
            list.add(parser.parse(json.getJSONObject(i).toString()));
        }

        return list;
    }
}
