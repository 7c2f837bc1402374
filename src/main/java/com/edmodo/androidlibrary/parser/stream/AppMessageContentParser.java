/*
 * Reads an app message's required id and text from a JSON object; a missing or mistyped key throws
 * JSONException from the getters.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.stream.AppMessage;
import com.edmodo.androidlibrary.parser.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMessageContentParser implements Parser<AppMessage> {

    @Override
    public AppMessage parse(String jsonString) throws JSONException {

        JSONObject json = new JSONObject(jsonString);
        final long id = json.getLong("id");
        final String text = json.getString("text");

        return new AppMessage(id, text);
    }
}
