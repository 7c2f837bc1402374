/*
 * Parses a user with profile fields via UserParser.parseUserData with hasProfile true, casting the
 * UserProfile it builds; no default anonymous type is supplied.
 */
package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.profile.UserProfile;
import com.edmodo.androidlibrary.parser.Parser;

import org.json.JSONException;

public class UserProfileParser implements Parser<UserProfile> {

    @Override
    public UserProfile parse(String response) throws JSONException {
        UserParser userParser = new UserParser();
        return (UserProfile) userParser.parseUserData(response, true);
    }
}
