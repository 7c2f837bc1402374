/*
 * Runs a set of requests as one group and reports a single combined outcome. addToQueue counts the
 * requests and wraps each request's own callback, so that callback still fires and then reports to
 * onRequestFinished; only after that are the requests sent. onRequestFinished collects successful
 * results into one Bundle, records any failure or cancel, and calls the bundle callback when the
 * count reaches zero. The request list, the count, the error flag and the Bundle are state shared
 * by all the wrapped callbacks.
 */
package com.edmodo.androidlibrary.network;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends several requests at once and reports once, when every one of them has finished. Each
 * request still hears its own callback first.
 */
public class BundleRequest {

    /**
     * Told once all requests of the bundle have finished.
     */
    public interface BundleRequestCallback {

        /**
         * @param responses Each request's result that can go into a Bundle (Parcelable or
         *                  Serializable), keyed by the request's class name.
         * @param hasErrors True if any request failed or was cancelled.
         */
        void onAllRequestsFinished(Bundle responses, boolean hasErrors);
    }

    /**
     * Requests in the order they were added; cancelAllRequests walks the same list.
     */
    private final List<EdmodoRequest> mRequests = new ArrayList<>();
    private final BundleRequestCallback mCallback;
    private final Bundle mResponses = new Bundle();
    /**
     * Number of requests not yet finished; set in addToQueue and lowered by one each time a
     * request finishes.
     */
    private int mPendingCount;
    /**
     * Sticky: once one request fails or is cancelled, it stays true for the rest of the bundle.
     */
    private boolean mHasErrors;

    public BundleRequest(BundleRequestCallback callback) {
        mCallback = callback;
    }

    public BundleRequest(List<EdmodoRequest> requests, BundleRequestCallback callback) {
        this(callback);
        mRequests.addAll(requests);
    }

    public void addRequest(EdmodoRequest request) {
        mRequests.add(request);
    }

    /**
     * Sends every request. With no request at all the bundle reports at once.
     */
    public void addToQueue() {
        // The count is set before any request is sent, so a request that finishes at once lowers
        // it from the full total. E.g. three requests start the count at 3, and the callback fires
        // on the third finish, in any order.
        mPendingCount = mRequests.size();
        if (mPendingCount == 0) {
            // An empty Bundle and false: an empty group counts as a success.
            mCallback.onAllRequestsFinished(mResponses, false);
            return;
        }
        for (EdmodoRequest request : mRequests) {
            // Every callback is wrapped before any request is sent, so no request can finish while
            // still holding its unwrapped callback and go uncounted.
            request.setNetworkCallback(wrap(request, request.getNetworkCallback()));
        }
        // Loops over a copy, so a request added to mRequests from a callback during sending does
        // not break the loop.
        for (EdmodoRequest request : new ArrayList<>(mRequests)) {
            request.addToQueue();
        }
    }

    /**
     * Cancels every request; the bundle callback is then never called.
     */
    public void cancelAllRequests() {
        for (EdmodoRequest request : mRequests) {
            request.cancel();
        }
    }

    /**
     * Synchronized so that the Bundle, the error flag and the count change under one lock when
     * requests finish on different threads.
     */
    private synchronized void onRequestFinished(EdmodoRequest request, Object result,
            boolean failed) {
        if (failed) {
            mHasErrors = true;
        } else {
            // Results are keyed by the request's class, so two requests of the same class share
            // one key and the later success replaces the earlier one.
            String key = request.getClass().getName();
            // A result that is neither Parcelable nor Serializable, null included, is not stored,
            // but the request still counts as finished.
            if (result instanceof Parcelable) {
                mResponses.putParcelable(key, (Parcelable) result);
            } else if (result instanceof Serializable) {
                mResponses.putSerializable(key, (Serializable) result);
            }
        }
        mPendingCount--;
        if (mPendingCount == 0) {
            mCallback.onAllRequestsFinished(mResponses, mHasErrors);
        }
    }

    /**
     * Wraps the request's own callback, keeping its kind, so the request still delivers to it and
     * then counts as finished.
     */
    @SuppressWarnings("unchecked")
    private BaseNetworkCallback wrap(final EdmodoRequest request, final BaseNetworkCallback base) {
        // The header variant is kept, so the base callback still receives its header map through
        // onSuccess(value, headerMap).
        if (base instanceof NetworkCallbackWithHeaders) {
            return new NetworkCallbackWithHeaders() {
                @Override
                public void onSuccess(Object value, Map headerMap) {
                    ((NetworkCallbackWithHeaders) base).onSuccess(value, headerMap);
                    // The base callback hears the result before the bundle counts it, so the last
                    // request's own callback runs before the bundle callback.
                    onRequestFinished(request, value, false);
                }

                @Override
                public void onError(NetworkError error) {
                    base.onError(error);
                    onRequestFinished(request, null, true);
                }

                @Override
                public void onCancel() {
                    base.onCancel();
                    onRequestFinished(request, null, true);
                }
            };
        }
        // Every other callback, null included, gets a plain wrapper. Each path checks base, so a
        // request without a callback still counts toward the total.
        return new NetworkCallback() {
            @Override
            public void onSuccess(Object value) {
                if (base instanceof NetworkCallback) {
                    ((NetworkCallback) base).onSuccess(value);
                }
                onRequestFinished(request, value, false);
            }

            @Override
            public void onError(NetworkError error) {
                if (base != null) {
                    base.onError(error);
                }
                onRequestFinished(request, null, true);
            }

            @Override
            public void onCancel() {
                if (base != null) {
                    base.onCancel();
                }
                onRequestFinished(request, null, true);
            }
        };
    }
}
