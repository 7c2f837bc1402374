/*
 * Reads an auth token response into a RequestAuthResponse that holds the access token, the refresh
 * token and the lifetime.
 */
package com.edmodo.androidlibrary.parser.authentication;

import com.edmodo.androidlibrary.datastructure.authentication.RequestAuthResponse;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Parser for an auth token response.
 *
 */
public class AuthParser implements Parser<RequestAuthResponse> {

    @Override
    public RequestAuthResponse parse(String string) throws JSONException {
        JSONObject jsonValue = new JSONObject(string);

        String accessToken = JsonUtil.getString(jsonValue, "access_token");
        String refreshToken = JsonUtil.getString(jsonValue,"refresh_token");
        // Unlike the two tokens, expires_in is mandatory: getInt throws JSONException when it is
        // absent or not a number, and that fails the whole parse.
        int expiresIn = jsonValue.getInt("expires_in");

        RequestAuthResponse requestAuthResponse = new RequestAuthResponse(accessToken, refreshToken,
                expiresIn);

        return requestAuthResponse;
    }
}
