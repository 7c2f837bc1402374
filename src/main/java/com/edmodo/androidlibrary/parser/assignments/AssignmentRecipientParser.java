/*
 * Turns one recipient record into an AssignmentRecipient by handing its three nested objects to
 * their own parsers: the user, the assignment and an optional submission.
 */
package com.edmodo.androidlibrary.parser.assignments;

import com.edmodo.androidlibrary.datastructure.assignments.Assignment;
import com.edmodo.androidlibrary.datastructure.assignments.AssignmentRecipient;
import com.edmodo.androidlibrary.datastructure.assignments.AssignmentSubmission;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.androidlibrary.parser.stream.AssignmentSubmissionParser;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentRecipientParser implements Parser<AssignmentRecipient>{

    @Override
    public AssignmentRecipient parse(String string) throws JSONException {
        JSONObject jsonValues = new JSONObject(string);

        User user = new UserParser().parse(jsonValues.getString("recipient"));

        // Passing null means the nested assignment carries no submission of its own; the
        // submission parsed below is stored on the recipient instead.
        Assignment assignment = new AssignmentParser(null).parse(jsonValues.getString("assignment"));

        AssignmentSubmission submission = null;
        // recipient and assignment are required, since getString throws without them, but a record
        // with no assignment_submission still parses and leaves submission null.
        if (jsonValues.has("assignment_submission")) {
            submission = new AssignmentSubmissionParser().parse(
                                          jsonValues.getString("assignment_submission"));
        }

        AssignmentRecipient assignmentRecipient = new AssignmentRecipient(user, assignment, submission);

        return assignmentRecipient;
    }
}
