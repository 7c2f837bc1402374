package com.edmodo.androidlibrary.network;

/**
 * Callback for requests whose success needs only the parsed result.
 */
public interface NetworkCallback<T> extends BaseNetworkCallback<T> {

    /**
     * Called when the API call succeeds.
     *
     * @param value The decoded response object.
     */
    void onSuccess(T value);
}
