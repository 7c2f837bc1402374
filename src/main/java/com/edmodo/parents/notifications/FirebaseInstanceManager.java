/*
 * Tracks whether the device's FCM token is registered with Waterboy using the shared-preferences
 * flag "waterboy_registered", which registration sets only on success and which a forced refresh
 * or deregistration clears. A token refresh forces a new registration. Other callers can register
 * without forcing it, and then a request goes out only while the flag is false. Deregistration
 * clears the flag before queuing a delete request.
 */
package com.edmodo.parents.notifications;

import android.text.TextUtils;

import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.util.AppUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.androidlibrary.util.SharedPrefUtil;
import com.edmodo.parents.network.CreateFcmRegistrationRequest;
import com.edmodo.parents.network.DeleteFcmRegistrationRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Manage Firebase instance registrations here.
 */
public class FirebaseInstanceManager extends FirebaseInstanceIdService {

    private static final Class CLASS = FirebaseInstanceManager.class;

    /**
     * Registers the current FCM token with Waterboy.
     * @param refresh {@code true} to clear the stored registration flag and register again,
     *     {@code false} to skip registering if the device is already registered.
     */
    public static void registerWithWaterboy(boolean refresh) {
        boolean registered = false;
        // With refresh the stored flag is not read, so registered stays false and a request is
        // sent even if the old token was already registered.
        if (refresh) {
            SharedPrefUtil.putBoolean("waterboy_registered", false);
        } else {
            registered = SharedPrefUtil.getBoolean("waterboy_registered", false);
        }
        String token = FirebaseInstanceId.getInstance().getToken();
        String accessToken = Session.getAccessToken();

        // If either token is empty, nothing is sent and the flag keeps its value, so a later call
        // can retry once both tokens exist.
        if (!registered && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(accessToken)) {
            new CreateFcmRegistrationRequest(
                    token,
                    Session.getAppInstanceId(),
                    AppUtil.getVersionName(),
                    new NetworkCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            // The flag is set only here, so a failed request leaves it false and
                            // the next non-forced call tries again.
                            SharedPrefUtil.putBoolean("waterboy_registered", true);
                        }

                        @Override
                        public void onError(NetworkError error) {
                            LogUtil.e(CLASS, "Could not create FCM Registration.", error);
                        }
                    }).addToQueue();
        }
    }

    public static void deregisterWithWaterboy() {
        // Cleared even when there is no access token, so the next registerWithWaterboy(false) will
        // not skip registering.
        SharedPrefUtil.putBoolean("waterboy_registered", false);

        final String accessToken = Session.getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            new DeleteFcmRegistrationRequest(null).addToQueue();
        }
    }

    /**
     * Called if the InstanceID token is updated; registers the new token with Waterboy.
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        registerWithWaterboy(true);
    }
}
