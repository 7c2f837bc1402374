package com.edmodo.androidlibrary.parser.communities;

import com.edmodo.androidlibrary.datastructure.recipients.Community;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for parsing communities
 */
public class CommunityParser implements Parser<Community> {
    /**
     * Without a "type" key this keeps the constructor value, 0 for the no-arg constructor.
     */
    private int mType;

    public CommunityParser() {
        // Do nothing
    }

    public CommunityParser(int type) {
        mType = type;
    }

    @Override
    public Community parse (String communityJson) throws JSONException {
        JSONObject json = new JSONObject(communityJson);

        String strType = JsonUtil.getString(json, "type");
        // The type is kept per community, so a reused parser gives the next community that lacks
        // a "type" key the constructor value again.
        int type = mType;
        if (strType != null) {
            // Type exists, so it overrides the type given to the constructor
            switch (strType) {
                case "subject_community":
                    type = Community.TYPE_SUBJECT_COMMUNITY;
                    break;
                case "publisher_community":
                    type = Community.TYPE_PUBLISHER_COMMUNITY;
                    break;
                case "school_community":
                    type = Community.TYPE_SCHOOL;
                    break;
                case "district_community":
                    type = Community.TYPE_DISTRICT;
                    break;
                // An unrecognized type string yields TYPE_UNKNOWN rather than an exception.
                default:
                    type = Community.TYPE_UNKNOWN;
            }
        }

        String dasId = null;
        int id = 0;
        // get throws JSONException if "id" is missing.
        Object communityId = json.get("id");
        // Community id can be an integer or a string Das ID
        if (communityId instanceof String) {
            dasId = (String) communityId;
            // With a string id, the numeric id comes from entity_id, and is 0 if that is absent.
            id = json.optInt("entity_id");
        } else if (communityId instanceof Integer) {
            // A numeric id outside int range arrives as a Long and is rejected by the else branch
            // below.
            id = (Integer) communityId;
        } else {
            throw new IllegalArgumentException("Invalid id type.");
        }

        // optString gives an empty string, not null, when name is missing.
        String name = json.optString("name");

        boolean isPremium = json.optBoolean("is_premium");

        // member_count may be missing; default to 0
        long memberCount = json.optLong("member_count", 0);

        JSONObject avatars = json.optJSONObject("avatars");
        String smallAvatar = null;
        String largeAvatar = null;
        if (avatars != null) {
            smallAvatar = JsonUtil.getString(avatars, "small");
            largeAvatar = JsonUtil.getString(avatars, "large");
        }

        String city = JsonUtil.getString(json, "city");
        String state = JsonUtil.getString(json, "state");

        Community community = new Community(type, dasId, id, name,
                smallAvatar, largeAvatar, isPremium, memberCount, city, state);

        return community;
    }
}
