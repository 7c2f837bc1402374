package com.edmodo.androidlibrary.network.flow;

/**
 * A bundle just started, before its first request: its requests can be built from the result the
 * flow had before the bundle.
 *
 * @param <PR> The result before the bundle began.
 */
public interface RequestFlowBundleNoRequest<PR> extends RequestFlowBundleNoPreResultNoRequest {

    <R> RequestFlowBundle<R, PR> request(StepRequestBuilder<PR, R> requestBuilder);

    <R> RequestFlowBundle<R, PR> ioRequest(Function<PR, R> function);
}
