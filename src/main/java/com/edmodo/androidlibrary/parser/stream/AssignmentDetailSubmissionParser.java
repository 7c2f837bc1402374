/*
 * Unwraps a JSON array of submissions into its first element only, parsed by
 * AssignmentSubmissionParser; later elements are ignored.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.assignments.AssignmentSubmission;
import com.edmodo.androidlibrary.parser.Parser;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * WARNING: Parser allows for empty submission list
 */
public class AssignmentDetailSubmissionParser implements Parser<AssignmentSubmission> {

    @Override
    public AssignmentSubmission parse(String jsonString) throws JSONException {
        JSONArray json = new JSONArray(jsonString);

        // An empty array yields null, so callers must handle a missing submission.
        if (json.length() == 0) {
            return null;
        }

        String submissionJson = json.getString(0);

        return new AssignmentSubmissionParser().parse(submissionJson);
    }
}
