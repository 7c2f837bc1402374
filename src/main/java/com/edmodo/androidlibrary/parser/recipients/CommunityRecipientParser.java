/*
 * Turns one JSON recipient object into a Community: the required "recipient_id" and "type" are
 * read first, the type string is mapped to a Community type code, then title, avatar and location
 * fields are copied into the constructor. A missing "recipient_id", "type" or "avatars" makes the
 * org.json getters throw JSONException, which reaches the caller.
 */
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
        
        long id = json.getLong("recipient_id");
        String type = json.getString("type");
        // Any other type string leaves TYPE_UNKNOWN. The encoder also routes the public and parent
        // district and school types, which this parser never produces.
        int communityType = Community.TYPE_UNKNOWN;
        // Matching is exact and case-sensitive, so "School" gives TYPE_UNKNOWN.
        switch (type) {
            case "district":
                communityType = Community.TYPE_DISTRICT;
                break;
            case "publisher_community":
                communityType = Community.TYPE_PUBLISHER_COMMUNITY;
                break;
            case "school":
                communityType = Community.TYPE_SCHOOL;
                break;
            case "subject_community":
                communityType = Community.TYPE_SUBJECT_COMMUNITY;
                break;
            default:
                break;
        }
        
        String title = JsonUtil.getString(json, "title");
        JSONObject avatars = json.getJSONObject("avatars");
        String avatarSmall = JsonUtil.getString(avatars, "small");
        String avatarLarge = JsonUtil.getString(avatars, "large");
        String city = JsonUtil.getString(json, "city");
        String state = JsonUtil.getString(json, "state");
        
        // The second, seventh and eighth constructor arguments are fixed at null, false and 0L;
        // only the listed JSON fields vary per object.
        return new Community(communityType, null, id, title, avatarSmall, avatarLarge, false, 0L, 
                city, state);
    }

}
