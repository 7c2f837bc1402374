/*
 * Error passed when a bundle had a failure; getBundleResult still gives access to what that bundle
 * collected.
 */
package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.NetworkError;

/**
 * Error of a bundle in which at least one request failed; carries what the bundle collected.
 */
public class BundleError extends NetworkError {

    private final BundleResult mBundleResult;

    public BundleError(BundleResult bundleResult) {
        // The message is fixed; the details are in the BundleResult.
        super("One or more requests of the bundle failed.");
        mBundleResult = bundleResult;
    }

    public BundleResult getBundleResult() {
        return mBundleResult;
    }
}
