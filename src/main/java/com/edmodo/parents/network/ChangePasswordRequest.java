/*
 * Builds a PUT request that sends the new and current passwords in the body and the user id as a
 * segment; because the result type is Void, the callback learns only of success or failure.
 */
package com.edmodo.parents.network;

import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes a user's password; the server checks the current one.
 */
public class ChangePasswordRequest extends OneAPIRequest<Void> {

    private static final String API_NAME = "users";

    /**
     * The new password comes before the current one in the arguments, so swapping them at a call
     * site would send each value under the other's key.
     */
    public ChangePasswordRequest(long userId, NetworkCallback<Void> callback, String newPassword,
            String currentPassword) {
        // 2 = PUT
        super(Method.PUT, API_NAME, constructBodyParams(newPassword, currentPassword), null, callback);
        addSegment(userId);
    }

    private static Map<String, Object> constructBodyParams(String newPassword,
            String currentPassword) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", newPassword);
        params.put("current_password", currentPassword);
        return params;
    }
}
