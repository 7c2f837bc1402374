/*
 * Every read and write first turns a PrefScope into an app-private file name, appending the stored
 * current user id for per-user scopes. Reads fall back first to the key's default, then to a value
 * based on the key's type. Writes pick the editor method from the value's runtime type and are all
 * saved with apply().
 */
package com.edmodo.app.model.pref

import android.content.Context
import android.content.SharedPreferences
import com.edmodo.app.Edmodo
import com.edmodo.library.util.JsonUtil

/**
 * Reads and writes the preferences named in [SharedPrefKey], each in the file of its [PrefScope],
 * and the user's A/B test groups in a file of their own.
 */
object SharedPref {
    private const val AB_TEST_FILE = "ab_test_preferences"

    private fun file(name: String): SharedPreferences =
        Edmodo.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * The user id is read again on every call, so after another user signs in the same key points
     * at that user's file.
     */
    private fun file(scope: PrefScope): SharedPreferences =
        file(if (scope.perUser) scope.fileName + get(SharedPrefKey.CURRENT_USER_ID) else scope.fileName)

    /**
     * The stored value, else the key's default, else false, 0 or 0L for Boolean, Int and Long keys
     * and null for the others.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: PrefKey<T>): T {
        val value = file(key.scope).all[key.name]
        return when {
            // Example: an unset Boolean key with no default reads false, and one with default true
            // reads true.
            value == null -> key.defaultValue ?: when (key.type) {
                java.lang.Boolean::class.java -> false
                java.lang.Integer::class.java -> 0
                java.lang.Long::class.java -> 0L
                else -> null
            }
            // set stored the list as JSON text, so it is parsed back into a plain List by
            // JsonUtil.
            value is String && List::class.java.isAssignableFrom(key.type) -> JsonUtil.fromJson(value, List::class.java)
            else -> value
        } as T
    }

    /**
     * Null removes the key. Sets are stored as string sets and lists as JSON text.
     */
    @JvmStatic
    operator fun <T> set(key: PrefKey<T>, value: T?) {
        val editor = file(key.scope).edit()
        when (value) {
            // Removing the key makes a later get return the default again. A Set's elements are
            // stored by toString(), so {1, 2} reads back as "1" and "2". Any other unlisted type,
            // such as Double, throws.
            null -> editor.remove(key.name)
            is Boolean -> editor.putBoolean(key.name, value)
            is Int -> editor.putInt(key.name, value)
            is Long -> editor.putLong(key.name, value)
            is Float -> editor.putFloat(key.name, value)
            is String -> editor.putString(key.name, value)
            is Set<*> -> editor.putStringSet(key.name, value.mapTo(HashSet()) { it.toString() })
            is List<*> -> editor.putString(key.name, JsonUtil.toJson(value))
            else -> throw IllegalArgumentException("Cannot store $value in ${key.name}")
        }
        // apply() changes the in-memory values at once and writes the file in the background.
        editor.apply()
    }

    @JvmStatic
    fun <T> put(key: PrefKey<T>, value: T?) = set(key, value)

    @JvmStatic
    fun remove(key: PrefKey<*>) {
        file(key.scope).edit().remove(key.name).apply()
    }

    /**
     * Empties the signed-in user's file on sign-out; the per-user screen files stay.
     */
    @JvmStatic
    fun clearUserFile() {
        file(PrefScope.Builder.USER).edit().clear().apply()
    }

    /**
     * The group the user is placed in for an A/B test, or "" when none is stored.
     */
    @JvmStatic
    fun getAbTest(key: String): String = file(AB_TEST_FILE).getString(key, null) ?: ""

    @JvmStatic
    fun setAbTest(key: String, group: String?) {
        // Android's putString with null removes the key, so getAbTest then returns "".
        file(AB_TEST_FILE).edit().putString(key, group).apply()
    }

    @JvmStatic
    fun clearAbTestFile() {
        file(AB_TEST_FILE).edit().clear().apply()
    }
}
