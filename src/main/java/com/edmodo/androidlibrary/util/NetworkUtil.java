/*
 * Reads the total item count of a paged list from a response header, falling back to 0 whenever
 * that count can't be read.
 */
package com.edmodo.androidlibrary.util;

import java.util.Map;

/**
 * Reads paging information from response headers.
 */
public final class NetworkUtil {

    /**
     * Lowercase, so it only matches header maps whose names were lowercased before lookup.
     */
    private static final String HEADER_TOTAL_COUNT = "x-total-count";

    private NetworkUtil() {
    }

    /**
     * @param headers Response headers with lowercased names, as
     *     {@link com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders} gets them.
     * @return The total number of items of a paged list, or 0 when the header is missing or not a
     *     number.
     */
    public static int getTotalCountFromHeaders(Map<String, String> headers) {
        if (headers == null) {
            return 0;
        }
        try {
            // Integer.parseInt throws NumberFormatException both for a missing header (null) and
            // for text such as "12a", so both end up as 0.
            return Integer.parseInt(headers.get(HEADER_TOTAL_COUNT));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
