/*
 * Reads an access-token response into OmniauthResponse; all three keys are required, and any
 * missing one throws JSONException.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.OmniauthResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object parser Impl for OmniauthResponse
 */
public class OmniauthAccessTokenParser implements Parser<OmniauthResponse> {

    @Override
    public OmniauthResponse parse(String jsonDataString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonDataString);

        String accessToken = jsonObject.getString("access_token");
        // token_expired is numeric: any positive value, such as 1, means expired, while 0 or a
        // negative value means not expired.
        boolean tokenExpired = jsonObject.getInt("token_expired") > 0;
        String provider = jsonObject.getString("provider");

        return new OmniauthResponse(accessToken, tokenExpired, provider);
    }

}
