/*
 * Accepts file attachments in either of two JSON shapes and returns them as one list of File.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.parser.assignments.AssignmentSubmissionAttachmentsParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FileAttachmentsParser implements Parser<List<File>> {

    @Override
    public List<File> parse(String str) throws JSONException {
        List<File> files = new ArrayList<>();

        // nextValue reads only the first JSON value to decide the shape. An object goes whole to
        // AssignmentSubmissionAttachmentsParser, and an array such as [{...},{...}] is parsed
        // element by element with FileParser. Any other value, such as a bare string or number,
        // yields an empty list.
        Object json = new JSONTokener(str).nextValue();
        if (json instanceof JSONObject) {
            List<File> submissionAttachments =
                    new AssignmentSubmissionAttachmentsParser().parse(str);
            files.addAll(submissionAttachments);
        } else if (json instanceof JSONArray){
            JSONArray fileArray = new JSONArray(str);
            FileParser fileParser = new FileParser();
            for (int i = 0; i < fileArray.length(); i++) {
                String fileStr = fileArray.getString(i);
                File file = fileParser.parse(fileStr);
                // FileParser returns null for a file with no URL, so such entries are skipped.
                if (file != null) {
                    files.add(file);
                }
            }
        }

        return files;
    }
}
