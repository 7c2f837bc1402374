/*
 * Reads the "token" field of a JSON object. optString returns a default instead of throwing when
 * the field is absent, while malformed JSON throws JSONException.
 */
package com.edmodo.parents.parser;

import com.edmodo.androidlibrary.parser.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class OneTimeTokenParser implements Parser<String> {

    @Override
    public String parse(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        return jsonObject.optString("token");
    }
}
