/*
 * Maps each submission status to its query value through getKey; the server values are snake_case,
 * so NOT_GRADED is sent as "not_graded".
 */
package com.edmodo.androidlibrary.network.params;

/**
 * Submission status that an assignment recipients request filters on, sent as the "status" query
 * parameter.
 */
public enum Status {
    ASSIGNED("assigned"),
    NOT_GRADED("not_graded"),
    GRADED("graded");

    private final String mKey;

    Status(String key) {
        mKey = key;
    }

    /**
     * @return The value the server expects.
     */
    public String getKey() {
        return mKey;
    }
}
