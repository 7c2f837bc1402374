/*
 * Forwards exceptions reported through CrashlyticsLoggable to Crashlytics for crash reporting.
 */
package com.edmodo.parents.util;

import com.crashlytics.android.Crashlytics;
import com.edmodo.androidlibrary.util.CrashlyticsLoggable;

public class CrashlyticsLogger implements CrashlyticsLoggable {

    @Override
    public void logException(Exception exception) {
        Crashlytics.logException(exception);
    }
}
