/*
 * Checked exception for failed network calls that can carry the server's response. Only the
 * NetworkResponse constructor fills networkResponse, so code reading it must expect null after any
 * other constructor.
 */
package com.edmodo.androidlibrary.network;

/**
 * Base Exception for all network-based Exceptions thrown by this framework.
 *
 */
public class NetworkError extends Exception {

    public final NetworkResponse networkResponse;

    public NetworkError() {
        this.networkResponse = null;
    }

    /**
     * Leaves message and cause unset and keeps the response exactly as passed.
     */
    public NetworkError(final NetworkResponse response) {
        this.networkResponse = response;
    }

    public NetworkError(final String error) {
        super(error);
        this.networkResponse = null;
    }

    public NetworkError(final Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }

    public NetworkError(final String error, final Throwable cause) {
        super(error, cause);
        this.networkResponse = null;
    }

}
