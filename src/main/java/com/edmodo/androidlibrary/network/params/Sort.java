/*
 * Maps each sort order to the string sent to the server through getKey; NAME is the only order and
 * is sent as "name".
 */
package com.edmodo.androidlibrary.network.params;

/**
 * Sort order of a list request, sent as the "sort" query parameter.
 */
public enum Sort {
    NAME("name");

    private final String mKey;

    Sort(String key) {
        mKey = key;
    }

    /**
     * @return The value the server expects.
     */
    public String getKey() {
        return mKey;
    }
}
