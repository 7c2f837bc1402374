/*
 * Maps each sort direction to its query value through getKey: ASCENDING is sent as "asc" and
 * DESCENDING as "desc".
 */
package com.edmodo.androidlibrary.network.params;

/**
 * Direction of a list request's sort order, sent as the "sort_direction" query parameter.
 */
public enum SortDirection {
    ASCENDING("asc"),
    DESCENDING("desc");

    private final String mKey;

    SortDirection(String key) {
        mKey = key;
    }

    /**
     * @return The value the server expects.
     */
    public String getKey() {
        return mKey;
    }
}
