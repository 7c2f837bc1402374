/*
 * Builds a POST to the "action_trackings" endpoint that reports a user action, and it is marked as
 * usable anonymously. Both public constructors build the body map through constructBodyParams and
 * pass it to the private constructor, which hands it to OneAPIRequest with no parser and no
 * callback, so the caller gets no result. setContext can then replace the default context before
 * the request is sent.
 */
package com.edmodo.androidlibrary.network.post;

import com.edmodo.androidlibrary.anonymous.AnonymousAvailable;
import com.edmodo.androidlibrary.network.OneAPIRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST request to tell One API information related to the specified action
 */
@AnonymousAvailable
public class CreateActionTrackingRequest extends OneAPIRequest<Void> {
    private static final String API_NAME = "action_trackings";

    public CreateActionTrackingRequest(
            String productGroup, String visualElement, String trackingAction) {
        this(constructBodyParams(productGroup, visualElement, trackingAction, null));
    }

    public CreateActionTrackingRequest(
            String productGroup, String visualElement, String trackingAction,
            Map<String, Object> properties) {
        this(constructBodyParams(productGroup, visualElement, trackingAction, properties));
    }

    /**
     * Puts the given value under the same "context" key that constructBodyParams fills with
     * "android", and returns this so it can be chained after the constructor.
     */
    public CreateActionTrackingRequest setContext(String context) {
        mBodyParams.put("context", context);
        return this;
    }

    private CreateActionTrackingRequest(Map<String, Object> bodyParams) {
        // 1 = POST
        super(Method.POST, API_NAME, bodyParams, null, null);
    }

    private static Map<String, Object> constructBodyParams(String productGroup,
            String visualElement, String trackingAction, Map<String, Object> properties) {
        Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("product_group", productGroup);
        bodyParams.put("visual_element", visualElement);
        bodyParams.put("tracking_action", trackingAction);
        bodyParams.put("context", "android");
        // A null properties map leaves the "properties" key out of the body instead of sending an
        // empty object.
        if (properties != null) {
            bodyParams.put("properties", new JSONObject(properties));
        }
        return bodyParams;
    }
}
