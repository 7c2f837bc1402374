/*
 * Builds an Assignment from one JSON object. Scalar fields are read directly, the two dates go
 * through DateUtil, and the same raw text is passed again to MessageMetaDataParser for the
 * metadata. The submission given to the constructor is attached to every assignment this instance
 * parses, so each instance serves one submission, or none when null is passed.
 */
package com.edmodo.androidlibrary.parser.assignments;

import com.edmodo.androidlibrary.datastructure.assignments.Assignment;
import com.edmodo.androidlibrary.datastructure.assignments.AssignmentSubmission;
import com.edmodo.androidlibrary.datastructure.stream.MessageMetaData;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.stream.MessageMetaDataParser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONParser for an Assignment object.
 */
public class AssignmentParser implements Parser<Assignment> {

    /**
     * Set once in the constructor and read by each parse call; it never comes from the JSON.
     */
    private AssignmentSubmission mAssignmentSubmission;

    /**
     *
     * @param assignmentSubmission submission attached to every parsed assignment; may be null.
     */
    public AssignmentParser(AssignmentSubmission assignmentSubmission) {
        mAssignmentSubmission = assignmentSubmission;
    }

    @Override
    public Assignment parse(String string) throws JSONException {
        JSONObject jsonAsgnmt = new JSONObject(string);

        // Only id is read with a throwing getter here: getInt throws JSONException when it is
        // missing or not numeric.
        int id = jsonAsgnmt.getInt("id");
        String title = JsonUtil.getString(jsonAsgnmt, "title");
        String description = JsonUtil.getString(jsonAsgnmt, "description");
        Date createDate = DateUtil.getDateFromUTCString(
                JsonUtil.getString(jsonAsgnmt, "created_at"));
        Date dueDate = DateUtil.getDateFromUTCString(JsonUtil.getString(jsonAsgnmt, "due_at"));
        // optInt and optBoolean fall back to 0 and false, so a missing count or lock flag never
        // fails the parse.
        int nTurnIn = jsonAsgnmt.optInt("turned_in_count");
        boolean lockAfterDue = jsonAsgnmt.optBoolean("lock_after_due");

        // Meta-data is read from the same JSON object
        MessageMetaData messageMetaData = new MessageMetaDataParser().parse(string);

        Assignment assignment = new Assignment(id, title, description, createDate,
                dueDate, nTurnIn, lockAfterDue, messageMetaData, mAssignmentSubmission);

        return assignment;
    }

    /**
     * @param assignment to encode.
     * @return null.
     * @throws JSONException
     */
    public JSONObject encode(Assignment assignment) throws JSONException {
        return null;
    }

}
