package com.edmodo.androidlibrary.network.get;

import com.edmodo.androidlibrary.anonymous.AnonymousAvailable;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.parser.profile.UserParser;

/**
 * Marked as usable without a signed-in user.
 */
@AnonymousAvailable
public class GetCurrentUserRequest extends OneAPIRequest<User> {

    private static final String API_NAME = "users/me"; //$NON-NLS-1$

    /**
     *
     * @param networkCallback Network callback for the response.
     * @param userId is the userId you want to get
     */
    public GetCurrentUserRequest(String userId, NetworkCallback<User> networkCallback) {
        // The userId is passed only to the parser. The request itself always goes to users/me.
        super(Method.GET, API_NAME, new UserParser(userId), networkCallback);
    }

    /**
     *
     * @param networkCallback Network callback for the response.
     */
    public GetCurrentUserRequest(NetworkCallback<User> networkCallback) {
        super(Method.GET, API_NAME, new UserParser(), networkCallback);
    }


}
