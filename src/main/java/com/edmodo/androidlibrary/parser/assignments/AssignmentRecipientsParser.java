/*
 * Parses a JSON array of recipient records into a list in array order, running each element
 * through a single AssignmentRecipientParser.
 */
package com.edmodo.androidlibrary.parser.assignments;

import com.edmodo.androidlibrary.datastructure.assignments.AssignmentRecipient;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AssignmentRecipientsParser implements Parser<List<AssignmentRecipient>> {

    @Override
    public List<AssignmentRecipient> parse(String string) throws JSONException {

        JSONArray jsonAssignmentRecipients = new JSONArray(string);
        List<AssignmentRecipient> assignmentRecipients = new ArrayList<>(jsonAssignmentRecipients.length());

        AssignmentRecipient assignmentRecipient;
        AssignmentRecipientParser assignmentRecipientParser = new AssignmentRecipientParser();
        for (int i = 0; i < jsonAssignmentRecipients.length(); i++) {
            // getString passes each element on as JSON text, which the per-item parser parses
            // again; if any element fails, the exception ends the whole call and no partial list
            // is returned.
            assignmentRecipient = assignmentRecipientParser.parse(
                    jsonAssignmentRecipients.getString(i));
            assignmentRecipients.add(assignmentRecipient);
        }

        return assignmentRecipients;
    }
}
