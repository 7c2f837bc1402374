/*
 * POSTs this device's push token to fcm_registrations with its device id, OS release, app version
 * and a fixed mobile_app text; the callback learns only of success or failure.
 */
package com.edmodo.parents.network;

import android.os.Build;

import com.edmodo.androidlibrary.network.NetworkCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device's push token with the notification server.
 */
public class CreateFcmRegistrationRequest extends WaterboyRequest<Void> {

    private static final String API_NAME = "fcm_registrations";

    public CreateFcmRegistrationRequest(String fcmToken, String deviceId, String appVersion,
            NetworkCallback<Void> callback) {
        // 1 = POST
        super(Method.POST, API_NAME, constructBodyParams(fcmToken, deviceId, appVersion), null, callback);
    }

    private static Map<String, Object> constructBodyParams(String fcmToken, String deviceId,
            String appVersion) {
        Map<String, Object> params = new HashMap<>();
        params.put("fcm_token", fcmToken);
        params.put("device_id", deviceId);
        // The OS field joins a fixed prefix to the release text, so release "14" is sent as
        // "Android-14".
        params.put("os", "Android-" + Build.VERSION.RELEASE);
        params.put("app_version", appVersion == null ? "" : appVersion);
        params.put("mobile_app", "edmodo_parents");
        return params;
    }
}
