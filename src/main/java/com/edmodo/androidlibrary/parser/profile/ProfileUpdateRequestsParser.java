/*
 * Parses a JSON array of profile update requests into a list in array order, delegating each
 * element to one reused ProfileUpdateRequestParser.
 */
package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.profile.ProfileUpdateRequest;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ProfileUpdateRequestsParser implements Parser<List<ProfileUpdateRequest>> {

    @Override
    public List<ProfileUpdateRequest> parse(String response) throws JSONException {

        List<ProfileUpdateRequest> profileUpdateRequests = new ArrayList<>();
        // The response must be array text; an empty array yields an empty list.
        JSONArray profileUpdateRequestArray = new JSONArray(response);
        ProfileUpdateRequestParser profileUpdateRequestParser = new ProfileUpdateRequestParser();

        for (int i = 0; i < profileUpdateRequestArray.length(); i++) {
            // get(i).toString() passes the element's JSON text, which must be an object for the
            // element parser.
            ProfileUpdateRequest profileUpdateRequest =
                    profileUpdateRequestParser.parse(profileUpdateRequestArray.get(i).toString());
            profileUpdateRequests.add(profileUpdateRequest);
        }
        return profileUpdateRequests;
    }
}
