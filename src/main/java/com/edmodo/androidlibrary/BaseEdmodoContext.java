package com.edmodo.androidlibrary;

import android.app.Application;
import android.content.Context;
import androidx.core.content.ContextCompat;

import com.edmodo.androidlibrary.util.AppUtil;
import com.edmodo.androidlibrary.util.BaseAttachmentsHandler;
import com.edmodo.androidlibrary.util.CrashlyticsLoggable;
import com.edmodo.androidlibrary.util.SharedPrefUtil;

/**
 * Base application class that will initiate and manage the app-specific global information/state and shared preference managers.
 */
public abstract class BaseEdmodoContext extends Application {

    // Single global instance
    private static BaseEdmodoContext sApplication;

    // Custom logger instance, which should be overridden the subclass of this.
    protected static CrashlyticsLoggable sLoggable;

    // Static global information accessor instance, which should be overridden the subclass of this.
    protected static BaseAppGlobalInfoAccessor sGlobalInfoAccessor;

    protected static BaseAttachmentsHandler sBaseAttachmentsHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the update check so that anything reached from onAppUpdated can already use
        // getInstance() and the static resource helpers.
        sApplication = this;

        handleAppUpdateIfNecessary();
    }

    /**
     * Get the single instance of this application class.
     *
     * @return The global application instance.
     */
    public static BaseEdmodoContext getInstance() {
        // Returns null until onCreate has run, so the static helpers below must not be called
        // before the application is created.
        return sApplication;
    }

    public static int getColorById(int id) {
        return ContextCompat.getColor(getInstance(), id);
    }

    public static String getStringById(int resId) {
        return getInstance().getString(resId);
    }

    public static String getStringById(int resId, Object... formatArgs) {
        return getInstance().getString(resId, formatArgs);
    }

    public static String getPluralString(int resId, int quantity) {
        // The quantity is passed twice: once to pick the plural form and once as the format
        // argument, so "%d items" with 3 renders "3 items".
        return getInstance().getResources().getQuantityString(resId, quantity, quantity);
    }

    /**
     * Get the manager that handles all the shared preference related work.
     *
     * @return Instance of shared preference manager.
     */
    public abstract BaseSharedPrefManager getSharedPrefManager();

    public abstract CrashlyticsLoggable getCrashlyticsLoggerInstance();

    public static void logException(Exception exception) {
        // Calls the logger supplied by the subclass on every call; the static sLoggable field is
        // not used here.
        getInstance().getCrashlyticsLoggerInstance().logException(exception);
    }

    public abstract BaseAppGlobalInfoAccessor getGlobalInfoAccessorInstance();

    public abstract BaseAttachmentsHandler getAttachmentsHandler();

    /**
     * Opens the profile of the user with the given ID.
     */
    public abstract void startUserProfile(Context context, long userId);

    /**
     * This method will be triggered when the given version code and current, installed version code is detected.
     *
     * @param oldVersionCode The stored version code from the app's previous launch.
     * @param newVersionCode The version code for the current installation.
     */
    protected abstract void onAppUpdated(int oldVersionCode, int newVersionCode);

    public void startAnonymousLoginPage() {
        // No-op, but subclass should override this method if needed.
    }

    private void handleAppUpdateIfNecessary() {
        // -1 is the default when nothing has been stored yet, i.e. the first launch on this
        // device.
        int storedVersionCode = SharedPrefUtil.getInt("stored_version_code", -1);
        int currentVersionCode = AppUtil.getVersionCode();
        // onAppUpdated fires only on a real upgrade: a first install (-1), an unchanged version or
        // a downgrade skips it. Stored 40 and current 42 call onAppUpdated(40, 42).
        if (storedVersionCode > 0 && currentVersionCode > storedVersionCode) {
            // The invalid value (-1) means this is the initial installation to the device.
            onAppUpdated(storedVersionCode, currentVersionCode);
        }

        // Plus, need to make sure to store the new version code.
        SharedPrefUtil.putInt("stored_version_code", currentVersionCode);
    }
}
