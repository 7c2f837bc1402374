/*
 * Stand-in for com.crashlytics.android (the older crash-report SDK, which no registry serves):
 * logException hands the throwable to the served FirebaseCrashlytics when a Firebase app is set
 * up, and otherwise writes it to the log.
 */
package com.crashlytics.android;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Reports caught exceptions that the app wants to know about.
 */
public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /**
     * Records a caught exception as a non-fatal report.
     */
    public static void logException(Throwable throwable) {
        try {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (RuntimeException noFirebaseApp) {
            // No default Firebase app (or no Crashlytics component) under this app: keep it in
            // the log instead.
            Log.w(TAG, "Non-fatal exception", throwable);
        }
    }
}
