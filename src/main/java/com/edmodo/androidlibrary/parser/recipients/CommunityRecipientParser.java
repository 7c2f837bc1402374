package com.edmodo.androidlibrary.parser.recipients;

import com.edmodo.androidlibrary.datastructure.recipients.Community;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for parsing Community objects.
 */
public class CommunityRecipientParser implements Parser<Community> {

    @Override
    public Community parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        
        // Both "recipient_id" and "type" are required; either one missing throws JSONException.
        long id = json.getLong("recipient_id");
        String type = json.getString("type");
        // Type codes: publisher 0, subject 1, district 2, school 5; any other type string leaves
        // -1. The encoder also routes codes 3, 4, 6 and 7, which this parser never produces.
        int communityType = -1;
        switch (type) {
            case "district":
                communityType = 2;
                break;
            case "publisher_community":
                communityType = 0;
                break;
            case "school":
                communityType = 5;
                break;
            case "subject_community":
                communityType = 1;
                break;
            default:
                break;
        }
        
        String title = JsonUtil.getString(json, "title");
        // A missing "avatars" object throws, so every community recipient must carry one.
        JSONObject avatars = json.getJSONObject("avatars");
        String avatarSmall = JsonUtil.getString(avatars, "small");
        String avatarLarge = JsonUtil.getString(avatars, "large");
        String city = JsonUtil.getString(json, "city");
        String state = JsonUtil.getString(json, "state");
        
        // Passes null, false and 0L for fields this payload does not provide.
        return new Community(communityType, null, id, title, avatarSmall, avatarLarge, false, 0L, 
                city, state);
    }

}
