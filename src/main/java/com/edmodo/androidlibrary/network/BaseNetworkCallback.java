/*
 * Shared base of the request callbacks. Implementations must handle errors, while cancel has a
 * default that only writes a debug log.
 */
package com.edmodo.androidlibrary.network;

import com.edmodo.library.core.LogUtil;

/**
 * What every request callback hears besides success: an error or a cancel. {@link NetworkCallback}
 * and {@link NetworkCallbackWithHeaders} add the success method.
 *
 * @param <T> Type of the parsed result.
 */
public interface BaseNetworkCallback<T> {

    /**
     * Called when the request failed, or its response could not be parsed.
     */
    void onError(NetworkError error);

    /**
     * Called when the request was cancelled before it ran. By default the cancel is only logged.
     */
    default void onCancel() {
        // Logs the runtime class, so the message names the concrete callback rather than this
        // interface.
        LogUtil.d(BaseNetworkCallback.class, "Request cancelled: %s", getClass().getName());
    }
}
