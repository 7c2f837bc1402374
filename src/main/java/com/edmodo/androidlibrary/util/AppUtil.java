package com.edmodo.androidlibrary.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.app.util.DeviceUtil;

/**
 * Contains utilities for obtaining app-specific properties.
 */
public class AppUtil {

    private static final String SUPPORT_EMAIL_ADDRESS = "support@company.example";

    /**
     * Gets the version name of the app.
     * @return the version name of the app. Will be an empty string if the name can't be retrieved.
     */
    public static String getVersionName() {
        // This stays "" when package info can't be read.
        String result = "";
        PackageInfo packageInfo = getPackageInfo();

        if (packageInfo != null)
            result = packageInfo.versionName;

        return result;
    }

    public static int getVersionCode() {
        PackageInfo packageInfo = getPackageInfo();
        // This returns -1 when package info can't be read, a value real version codes don't use.
        int result = -1;

        if (packageInfo != null) {
            result = packageInfo.versionCode;
        }

        return result;
    }

    /**
     * Obtains the {@link PackageInfo} object of the app.
     * @return the package info.
     */
    private static PackageInfo getPackageInfo() {
        // This uses the application-wide context, so callers don't need to pass one.
        Context context = BaseEdmodoContext.getInstance();
        String packageName = context.getPackageName();
        PackageManager manager = context.getPackageManager();
        PackageInfo result;

        try {
            // Flag 0 asks for the basic package info only.
            result = manager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(AppUtil.class.getSimpleName(), e.getLocalizedMessage());
            result = null;
        }

        return result;
    }

    public static Intent getIntentForMarket(String packageName) {
        String marketUrl;

        // Kindle devices get their own store URL. packageName is formatted into either resource
        // string.
        if (DeviceUtil.isAmazonKindle())
            marketUrl = BaseEdmodoContext.getStringById(R.string.amazon_market_url, packageName);
        else
            marketUrl = BaseEdmodoContext.getStringById(R.string.android_market_url, packageName);

        return new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
    }

    public static String getSupportEmailAddress() {
        return SUPPORT_EMAIL_ADDRESS;
    }
}
