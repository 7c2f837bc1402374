/*
 * Builds a GET request for one user by id, adding the id as a path segment after users and parsing
 * the reply into a User with UserParser.
 */
package com.edmodo.androidlibrary.network.get;

import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.profile.UserParser;

/**
 * UserRequest info
 */
public class UserRequest extends OneAPIRequest<User> {

    private static final String API_NAME = "users"; //$NON-NLS-1$

    /**
     * @param networkCallback Network callback for the response.
     */
    public UserRequest(NetworkCallback<User> networkCallback, long userId) {
        super(Method.GET, API_NAME, new UserParser(), networkCallback);
        addSegment(userId);
    }
}
