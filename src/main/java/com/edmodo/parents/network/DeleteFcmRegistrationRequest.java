/*
 * Sends a DELETE for this device's push registration, addressed by the app instance id read from
 * Session when the request is built.
 */
package com.edmodo.parents.network;

import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.network.NetworkCallback;

/**
 * Removes this device's push registration from the notification server.
 */
public class DeleteFcmRegistrationRequest extends WaterboyRequest<Void> {

    /**
     * The trailing slash lets the instance id be appended directly to form the path.
     */
    private static final String API_NAME = "fcm_registrations/";

    public DeleteFcmRegistrationRequest(NetworkCallback<Void> callback) {
        // 3 = DELETE
        super(Method.DELETE, API_NAME + Session.getAppInstanceId(), callback);
    }
}
