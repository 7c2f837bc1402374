/*
 * Chains a bundle's handlers and result keys, each call returning the same view so they attach to
 * the last added request. Only endBundle leaves the bundle, giving a flow whose result is a
 * BundleResult.
 */
package com.edmodo.androidlibrary.network.flow;

/**
 * A bundle after a request: handlers for that request, more requests, or the end of the bundle.
 *
 * @param <R> The result of the last request added.
 */
public interface RequestFlowBundleNoPreResult<R> extends RequestFlowBundleNoPreResultNoRequest {

    /**
     * Like the other handler methods here, this applies to the request added just before it, not
     * to the whole bundle.
     */
    RequestFlowBundleNoPreResult<R> onSuccess(StepOnSuccess<R> onSuccess);

    RequestFlowBundleNoPreResult<R> onSuccess(StepOnSuccessWithHeaders<R> onSuccess);

    RequestFlowBundleNoPreResult<R> onError(StepOnError onError);

    RequestFlowBundleNoPreResult<R> onCancel(StepOnCancel onCancel);

    /**
     * Keeps the last request's result under this key in the {@link BundleResult}.
     */
    RequestFlowBundleNoPreResult<R> setResultKey(String key);

    /**
     * Ends the bundle; the flow goes on once all of its requests have finished, with a
     * {@link BundleResult}.
     */
    RequestFlowBase<BundleResult> endBundle();
}
