/*
 * POSTs a profile update request that names whose profile it is, who asks and which section, all
 * three in the body; GetProfileUpdateRequests reads such requests back by the same three values
 * sent as URL parameters.
 */
package com.edmodo.parents.network;

import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks a user to fill in a section of their profile (for example their class schedule).
 */
public class CreateProfileUpdateRequest extends OneAPIRequest<Void> {

    private static final String API_NAME = "profile_update_requests";

    public CreateProfileUpdateRequest(long profileId, long requesterId, String section,
            NetworkCallback<Void> callback) {
        // 1 = POST
        super(Method.POST, API_NAME, constructBodyParams(profileId, requesterId, section), null, callback);
    }

    private static Map<String, Object> constructBodyParams(long profileId, long requesterId,
            String section) {
        Map<String, Object> params = new HashMap<>();
        // The long ids are autoboxed into the Object map as Long values.
        params.put("profile_id", profileId);
        params.put("requester_id", requesterId);
        params.put("section", section);
        return params;
    }
}
