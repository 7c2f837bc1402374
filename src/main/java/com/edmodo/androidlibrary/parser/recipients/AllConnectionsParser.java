/*
 * Builds an AllConnections value from one JSON object: it reads the required numeric "id", maps
 * the "type" string to a User type code, and copies the name, title and two avatar fields into the
 * constructor in a fixed order.
 */
package com.edmodo.androidlibrary.parser.recipients;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.recipients.AllConnections;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AllConnectionsParser implements Parser<AllConnections> {

    @Override
    public AllConnections parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        
        // The key here is "id", not the "recipient_id" the recipient parsers read; getLong throws
        // JSONException when it is missing or not numeric.
        long id = json.getLong("id");
        String typeString = JsonUtil.getString(json, "type");
        
        // Type stays TYPE_UNKNOWN when "type" is absent or empty, so User.getUserTypeInt is only
        // called with a non-empty string.
        int type = User.TYPE_UNKNOWN;
        if (!TextUtils.isEmpty(typeString)) {
            type = User.getUserTypeInt(typeString);
        }
        
        String username = JsonUtil.getString(json, "username");
        String userTitle = JsonUtil.getString(json, "user_title");
        String firstName = JsonUtil.getString(json, "first_name");
        String lastName = JsonUtil.getString(json, "last_name");
        // optJSONObject does not throw when "avatars" is absent, unlike the getJSONObject call in
        // the user and community parsers.
        JSONObject avatars = json.optJSONObject("avatars");
        String avatarSmall = JsonUtil.getString(avatars, "small");
        String avatarLarge = JsonUtil.getString(avatars, "large");
        
        return new AllConnections(id, type, username, userTitle, firstName, lastName, avatarSmall,
                avatarLarge);
    }

}
