/*
 * Immutable value of an error response: status code, body text and headers. The body is behind a
 * getter; the other two are public final fields.
 */
package com.edmodo.androidlibrary.network;

import java.util.Map;

/**
 * An HTTP response that ended in an error status, as carried by {@link NetworkError}.
 */
public class NetworkResponse {

    /** HTTP status code. */
    public final int statusCode;

    /** Response body text. */
    private final String mData;

    /** Response headers, or null when they were not kept. */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, String data, Map<String, String> headers) {
        this.statusCode = statusCode;
        mData = data;
        // Stored as given, not copied.
        this.headers = headers;
    }

    public String getData() {
        return mData;
    }
}
