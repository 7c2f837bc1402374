package com.edmodo.androidlibrary.util;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    @Nullable
    public static String getString(@Nullable JSONObject jsonObject,
                                   String key) {
        // An absent key and a JSON null both give null; other values are converted to their string
        // form.
        return jsonObject == null || jsonObject.isNull(key) ? null : jsonObject.optString(key);
    }

    @Nullable
    public static String getString(@Nullable JSONArray jsonArray,
                                   int index) {
        if (jsonArray == null) {
            return null;
        }

        // The null default stands in for a missing index; a stored JSON null turns into the string
        // "null", which is checked next.
        String result = jsonArray.optString(index, null);

        // A literal string "null" in the array is treated as null too.
        if (result == null || JSONObject.NULL.toString().equals(result)) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * Attempts to get the int value for this field.
     *
     * @param jsonObject The parent object containing the value.
     * @param key The key associated with the value.
     * @return The int, if present. Otherwise, null.
     */
    @Nullable
    public static Integer getInt(@Nullable final JSONObject jsonObject, final String key) {
        // Values that cannot be read as numbers give 0 rather than null, since only absence and
        // JSON null are checked.
        return jsonObject == null || jsonObject.isNull(key) ?
                null :
                jsonObject.optInt(key);
    }

    /**
     * Attempts to get the long value for this field.
     *
     * @param jsonObject The parent object containing the value.
     * @param key The key associated with the value.
     * @return The long, if present. Otherwise, null.
     */
    @Nullable
    public static Long getLong(@Nullable final JSONObject jsonObject, final String key) {
        return jsonObject == null || jsonObject.isNull(key) ?
                null :
                jsonObject.optLong(key);
    }

    /**
     * Attempts to get the boolean value for this field.
     *
     * @param jsonObject The parent object containing the value.
     * @param key The key associated with the value.
     * @return The boolean, if present. Otherwise, false.
     */
    @Nullable
    public static Boolean getBoolean(@Nullable final JSONObject jsonObject, final String key) {
        // Never returns null despite the annotation; absent, null or non-boolean values all give
        // false.
        return jsonObject != null
                && !jsonObject.isNull(key)
                && jsonObject.optBoolean(key);
    }

    @Nullable
    public static JSONArray getJSONArray(@Nullable JSONObject jsonObject,
                                         String key) {
        // A value that is not an array gives null from optJSONArray.
        return jsonObject == null || jsonObject.isNull(key) ? null : jsonObject.optJSONArray(key);
    }
}
