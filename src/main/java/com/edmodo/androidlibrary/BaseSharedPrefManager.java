package com.edmodo.androidlibrary;

import android.content.SharedPreferences;

/**
 * Subclasses decide how the preferences are stored.
 */
public abstract class BaseSharedPrefManager {

    /**
     * Get the global shared preference.
     *
     * @return The global shared preference.
     */
    public abstract SharedPreferences getSharedPrefs();

    /**
     * Get the user related stored shared preference.
     *
     * @return The user related stored shared preference.
     */
    public abstract SharedPreferences getUserSharedPrefs();
}
