/*
 * Builds an AssignmentSubmission from a JSON object, delegating the creator, attachments and grade
 * sub-objects to their own parsers and converting submitted_at with DateUtil. Attachments and
 * grade are optional and become null when their keys are absent.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.assignments.AssignmentSubmission;
import com.edmodo.androidlibrary.datastructure.grades.Grade;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.AttachmentsSetParser;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.grades.GradeParser;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentSubmissionParser implements Parser<AssignmentSubmission> {

    @Override
    public AssignmentSubmission parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        // id and assignment_id use getLong, so a missing or non-numeric value throws JSONException
        // and aborts the whole submission.
        final long id = json.getLong("id");

        final User creator;
        String userJson = JsonUtil.getString(json, "creator");
        UserParser userParser = new UserParser();
        creator = userParser.parse(userJson);

        final Date submittedAt = DateUtil.getDateFromUTCString(JsonUtil.getString(json, "submitted_at"));
        final String content = JsonUtil.getString(json, "content");
        final long assignmentId = json.getLong("assignment_id");
        final AttachmentsSet attachments;

        String attachmentJson;

        // has is checked first so that a submission without attachments still parses; only
        // presence is tested, so whatever value the key holds goes straight to
        // AttachmentsSetParser.
        if (json.has("attachments")) {
            attachmentJson = JsonUtil.getString(json, "attachments");
            attachments = new AttachmentsSetParser().parse(attachmentJson);
        } else {
            attachments = null;
        }

        final Grade grade;

        if (json.has("grade")) {
            // The grade follows the same presence rule, but its value is read with
            // JSONObject.getString and passed as text to GradeParser.
            grade = new GradeParser().parse(json.getString("grade"));
        } else {
            grade = null;
        }

        return new AssignmentSubmission(id, creator, submittedAt, content, assignmentId, attachments, grade);
    }
}
