package com.edmodo.androidlibrary.network;

import java.util.Map;

/**
 * Callback whose success also gets the response headers, with names and values lowercased.
 */
public interface NetworkCallbackWithHeaders<T> extends BaseNetworkCallback<T> {

    /**
     * Called when the API call succeeds.
     *
     * @param value The decoded response object.
     */
    void onSuccess(T value, Map<String, String> headerMap);
}
