package com.edmodo.androidlibrary.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the parser for the long object
 */
public class ParentInvitationParser implements Parser<Long> {
    @Override
    public Long parse(String jsonDataString) throws JSONException {
        // Only the invitation's "id" is read; its absence throws JSONException.
        JSONObject jsonObject = new JSONObject(jsonDataString);
        return jsonObject.getLong("id");
    }
}
