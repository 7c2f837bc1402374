/*
 * Extracts the authorization_code string from a JSON response; optString returns an empty string
 * instead of throwing when the key is missing.
 */
package com.edmodo.androidlibrary.parser.authentication;

import com.edmodo.androidlibrary.parser.Parser;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON Parser for an authentication code response.
 *
 */
public class AuthenticationCodeParser implements Parser<String> {

    @Override
    public String parse(String string) throws JSONException {
        JSONObject jsonValue = new JSONObject(string);

        String authCode = jsonValue.optString("authorization_code");

        return authCode;
    }
}
