/*
 * Gathers every field a Google login response may carry into one GoogleLoginResponse. Each scalar
 * field is read through JsonUtil rather than a throwing getter, and a nested user object is passed
 * to UserParser when it is present.
 */
package com.edmodo.androidlibrary.parser.authentication;

import com.edmodo.androidlibrary.datastructure.authentication.GoogleLoginResponse;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser for a {@link GoogleLoginResponse} response.
 *
 */
public class GoogleLoginResponseParser implements Parser<GoogleLoginResponse> {

    @Override
    public GoogleLoginResponse parse(String string) throws JSONException {
        JSONObject jsonResponse = new JSONObject(string);

        //Get all possible response values
        String oauthToken = JsonUtil.getString(jsonResponse, "access_token");
        String refreshToken = JsonUtil.getString(jsonResponse, "refresh_token");
        // Both numeric fields are kept as Integer objects, matching the return type of
        // JsonUtil.getInt.
        Integer expiresIn = JsonUtil.getInt(jsonResponse, "expires_in");
        String snapShotAuthCode = JsonUtil.getString(jsonResponse, "snapshot_auth_code");
        String accountStatus = JsonUtil.getString(jsonResponse, "account_status");
        Integer authId = JsonUtil.getInt(jsonResponse, "auth_id");

        User user = null;
        String jsonUser = JsonUtil.getString(jsonResponse,"user");
        // The user is parsed only when JsonUtil yields text for "user"; otherwise a null User is
        // passed on, and any JSONException from UserParser propagates out of parse.
        if (jsonUser != null) {
            UserParser userParser = new UserParser();
            user = userParser.parse(jsonUser);
        }

        GoogleLoginResponse googleLoginResponse = new GoogleLoginResponse(oauthToken, refreshToken,
                    expiresIn, snapShotAuthCode, accountStatus, authId, user);

        return googleLoginResponse;
    }
}
