/*
 * Converts between Note and its JSON form: parse requires id and text and reads rich_text
 * leniently, while encode writes back only id and the content text.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.stream.Note;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object parser Impl for Note
 */
public class NoteParser implements Parser<Note> {

    @Override
    public Note parse(String jsonDataString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonDataString);

        long id = jsonObject.getLong("id");
        // getString throws when text is missing, so a note without text fails to parse.
        String text = jsonObject.getString("text");
        String richText = JsonUtil.getString(jsonObject, "rich_text");

        return new Note(id, text, richText);
    }

    public JSONObject encode(Note note) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", note.getId());
        json.put("text", note.getContentText());
        return json;
    }
}
