/*
 * Reads one JSON recipient object into a User: the required "recipient_id", a type code chosen
 * from the "type" string by the three constants below, and the title, name and avatar fields. The
 * "avatars" object is required here, so getJSONObject throws JSONException when it is absent.
 */
package com.edmodo.androidlibrary.parser.recipients;

import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for parsing User objects.
 */
public class UserRecipientParser implements Parser<User> {

    /**
     * Matched case-insensitively against "type"; anything else maps to TYPE_UNKNOWN.
     */
    private static final String USER_TEACHER = "teacher";
    private static final String USER_STUDENT = "student";
    private static final String USER_PARENT = "parent";
    
    @Override
    public User parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        
        long id = json.getLong("recipient_id");
        String typeStr = JsonUtil.getString(json, "type");
        
        // Example: "Teacher" or "STUDENT" match, while "teachers" or "admin" keep TYPE_UNKNOWN;
        // unlike AllConnectionsParser, this mapping does not go through User.getUserTypeInt.
        int type = User.TYPE_UNKNOWN;
        if (typeStr.equalsIgnoreCase(USER_TEACHER)) {
            type = User.TYPE_TEACHER;
        } else if (typeStr.equalsIgnoreCase(USER_STUDENT)) {
            type = User.TYPE_STUDENT;
        } else if (typeStr.equalsIgnoreCase(USER_PARENT)) {
            type = User.TYPE_PARENT;
        }
        
        String userTitle = JsonUtil.getString(json, "user_title");
        // Both "user_title" and "title" are read and passed to the constructor as separate
        // arguments.
        String title = JsonUtil.getString(json, "title");
        String firstName = JsonUtil.getString(json, "first_name");
        String lastName = JsonUtil.getString(json, "last_name");
        JSONObject avatars = json.getJSONObject("avatars");
        String avatarSmall = JsonUtil.getString(avatars, "small");
        String avatarLarge = JsonUtil.getString(avatars, "large");
        
        return new User(id, type, userTitle, title, firstName, lastName, avatarSmall, avatarLarge);
    }

}
