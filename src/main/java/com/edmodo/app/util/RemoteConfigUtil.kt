/*
 * Reads string settings by key from a private preferences file of the application instance. Both
 * calls read the file anew each time. Both treat an empty string the same as a missing key.
 */
package com.edmodo.app.util

import android.content.Context
import com.edmodo.app.Edmodo

/**
 * Values the app can be given without a release (upgrade notices, sign-up limits, extra discover
 * resources), by key. No remote config service is linked into this build: the values are the
 * app's own settings, kept in its "remote_config" preferences file; a key with no value there
 * has none, and callers keep their own behaviour.
 */
object RemoteConfigUtil {

    /**
     * The file is opened through the application instance, so neither call works before that
     * instance exists.
     */
    private const val PREFERENCES_FILE = "remote_config"

    /** The value of [key], or null when none was given. */
    @JvmStatic
    fun getString(key: String): String? =
        Edmodo.getInstance().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)
            .getString(key, null)?.takeIf { it.isNotEmpty() }

    /**
     * Hands the value of [key] to [onDataObserver]; a key without a value is not handed on.
     * [clearPrefetch] asks for a fresh value rather than one fetched before; the settings are
     * read anew on every call, so every value is fresh.
     */
    @JvmStatic
    fun fetchString(key: String, clearPrefetch: Boolean = false, onDataObserver: (String) -> Unit) {
        // The observer runs synchronously on the caller's thread, at most once. When the key has
        // no value, it is never called.
        getString(key)?.let(onDataObserver)
    }
}
