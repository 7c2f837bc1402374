/*
 * Builds a Note from a JSON object: id and text are required and throw JSONException when missing,
 * while rich_text is read through JsonUtil.getString.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.stream.Note;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteContentParser implements Parser<Note> {


    @Override
    public Note parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        final long id = json.getLong("id");
        final String text = json.getString("text");
        final String rich = JsonUtil.getString(json, "rich_text");

        return new Note(id, text, rich);
    }
}
