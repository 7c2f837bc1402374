/*
 * GETs the profile update requests that match a profile id, requester id and section sent as URL
 * parameters, and parses them into a list for the callback; these are the same three values that
 * CreateProfileUpdateRequest puts in its POST body.
 */
package com.edmodo.parents.network;

import com.edmodo.androidlibrary.datastructure.profile.ProfileUpdateRequest;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.profile.ProfileUpdateRequestsParser;

import java.util.List;

/**
 * Gets the requests a user made for another user to fill in a section of their profile.
 */
public class GetProfileUpdateRequests extends OneAPIRequest<List<ProfileUpdateRequest>> {

    private static final String API_NAME = "profile_update_requests";

    public GetProfileUpdateRequests(long profileId, long requesterId, String section,
            NetworkCallback<List<ProfileUpdateRequest>> callback) {
        super(Method.GET, API_NAME, new ProfileUpdateRequestsParser(), callback);
        addUrlParam("profile_id", profileId);
        addUrlParam("requester_id", requesterId);
        addUrlParam("section", section);
    }
}
