/*
 * Reads one profile update request into a ProfileUpdateRequest from five required fields: id,
 * profile_id and requester_id as longs, and section and status as strings.
 */
package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.profile.ProfileUpdateRequest;
import com.edmodo.androidlibrary.parser.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateRequestParser implements Parser<ProfileUpdateRequest> {

    @Override
    public ProfileUpdateRequest parse(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        // Each get call throws JSONException when its key is missing or of the wrong type.
        long id = json.getLong("id");
        long profileId = json.getLong("profile_id");
        long requesterId = json.getLong("requester_id");
        String section = json.getString("section");
        String status = json.getString("status");

        ProfileUpdateRequest profileUpdateRequest = new ProfileUpdateRequest(id, profileId, requesterId, section, status);
        return profileUpdateRequest;
    }
}
