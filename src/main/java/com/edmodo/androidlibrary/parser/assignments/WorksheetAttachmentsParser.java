/*
 * Parses a JSON array of worksheets into a list in array order, reusing one WorksheetParser for
 * every element.
 */
package com.edmodo.androidlibrary.parser.assignments;

import com.edmodo.androidlibrary.datastructure.assignments.Worksheet;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parser class for a list of worksheet attachments.
 *
 */
public class WorksheetAttachmentsParser implements Parser<List<Worksheet>> {

    @Override
    public List<Worksheet> parse(String string) throws JSONException {

        JSONArray jsonArray = new JSONArray(string);
        List<Worksheet> worksheets = new ArrayList<>(jsonArray.length());
        Worksheet worksheet;
        WorksheetParser parser = new WorksheetParser();

        for (int i = 0; i < jsonArray.length(); i++) {
            worksheet = parser.parse(jsonArray.getString(i));
            // A null result is skipped rather than stored, so the list can be shorter than the
            // array; a JSONException from any element still ends the whole parse.
            if (worksheet != null) {
                worksheets.add(worksheet);
            }
        }

        return worksheets;
    }
}
