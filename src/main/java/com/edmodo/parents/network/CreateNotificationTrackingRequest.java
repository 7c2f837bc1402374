/*
 * POSTs a single push-notification event, made of a delivery id, an event type and a device id, to
 * the fcm_events endpoint.
 */
package com.edmodo.parents.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the notification server what happened to a delivered push notification (received in the
 * app, opened).
 */
public class CreateNotificationTrackingRequest extends WaterboyRequest<Void> {

    private static final String API_NAME = "fcm_events";

    /**
     * No callback is given, so neither success nor failure reaches the caller, and all three
     * values go into the body map just as passed, null included.
     */
    public CreateNotificationTrackingRequest(String deliveryId, String eventType, String deviceId) {
        // 1 = POST
        super(Method.POST, API_NAME, constructBodyParams(deliveryId, eventType, deviceId), null, null);
    }

    private static Map<String, Object> constructBodyParams(String deliveryId, String eventType,
            String deviceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("event_type", eventType);
        params.put("delivery_id", deliveryId);
        params.put("device_id", deviceId);
        return params;
    }
}
