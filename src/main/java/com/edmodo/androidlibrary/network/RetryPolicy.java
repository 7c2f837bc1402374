package com.edmodo.androidlibrary.network;

/**
 * A retry policy for a {@link Request}.
 */
public class RetryPolicy {

    private final long mTimeoutMS;

    /**
     * Returned as getCurrentRetryCount; it is the fixed number given here and never changes.
     */
    private final int mRetryCount;

    /**
     * Returns a new {@link RetryPolicy} object.
     *
     * @param timeoutMS Timeout in milliseconds.
     * @param retryCount Number of retries.
     */
    public RetryPolicy(final long timeoutMS, final int retryCount) {
        // No range check; zero or negative values are kept as given.
        this.mTimeoutMS = timeoutMS;
        this.mRetryCount = retryCount;
    }

    public long getTimeoutMS() {
        return this.mTimeoutMS;
    }

    public int getCurrentRetryCount() {
        return this.mRetryCount;
    }
}
