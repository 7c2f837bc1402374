/*
 * Builds a User from an account-recovery JSON object. The id, name, school and subject come from
 * the top level, and the small and large avatar URLs come from the nested "avatars" object.
 */
package com.edmodo.androidlibrary.parser;

import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRecoveryUserParser implements Parser<User> {

    @Override
    public User parse(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);

        // getLong throws JSONException when "id" is missing, so an entry without an id fails the
        // whole parse.
        long id = jsonObj.getLong("id");
        String name = JsonUtil.getString(jsonObj, "name");
        String school = JsonUtil.getString(jsonObj, "school");

        // optJSONObject gives null instead of throwing when "avatars" is absent or not an object,
        // and that value goes straight to JsonUtil.
        JSONObject avatarObj = jsonObj.optJSONObject("avatars");
        String smallAvatarUrl = JsonUtil.getString(avatarObj, "small");
        String largeAvatarUrl = JsonUtil.getString(avatarObj, "large");

        String subject = JsonUtil.getString(jsonObj, "subject");

        return new User(id , name, school, smallAvatarUrl, largeAvatarUrl, subject);
    }
}
