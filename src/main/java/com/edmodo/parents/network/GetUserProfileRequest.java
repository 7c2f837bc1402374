/*
 * GETs the profile of the user whose id is added as a segment; UserProfileParser turns the
 * response into the UserProfile passed to the callback.
 */
package com.edmodo.parents.network;

import com.edmodo.androidlibrary.datastructure.profile.UserProfile;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.profile.UserProfileParser;

/**
 * Gets a user's profile (a teacher's, as seen by a parent).
 */
public class GetUserProfileRequest extends OneAPIRequest<UserProfile> {

    private static final String API_NAME = "profiles";

    public GetUserProfileRequest(long userId, NetworkCallback<UserProfile> callback) {
        super(Method.GET, API_NAME, new UserProfileParser(), callback);
        addSegment(userId);
    }
}
