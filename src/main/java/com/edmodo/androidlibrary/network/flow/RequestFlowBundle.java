/*
 * Narrows every operation inherited from the two bundle interfaces so that each returns
 * RequestFlowBundle again, carrying the pre-bundle result type PR along the chain. Because request
 * and ioRequest both keep PR, every request in the bundle, not only the first, can still be built
 * from the result the flow had before the bundle began.
 */
package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.EdmodoRequest;

/**
 * A bundle after a request, with the result the flow had before the bundle still at hand.
 *
 * @param <R> The result of the last request added.
 * @param <PR> The result before the bundle began.
 */
public interface RequestFlowBundle<R, PR>
        extends RequestFlowBundleNoPreResult<R>, RequestFlowBundleNoRequest<PR> {

    @Override
    <R2> RequestFlowBundle<R2, PR> request(EdmodoRequest<R2> request);

    @Override
    <R2> RequestFlowBundle<R2, PR> request(StepRequestBuilderNoPreResult<R2> requestBuilder);

    /**
     * Builds this request from PR, the result before the bundle, not from R, the result of the
     * request added just before it.
     */
    @Override
    <R2> RequestFlowBundle<R2, PR> request(StepRequestBuilder<PR, R2> requestBuilder);

    @Override
    <R2> RequestFlowBundle<R2, PR> ioRequest(FunctionNoPreResult<R2> function);

    @Override
    <R2> RequestFlowBundle<R2, PR> ioRequest(Function<PR, R2> function);

    @Override
    RequestFlowBundle<R, PR> onSuccess(StepOnSuccess<R> onSuccess);

    @Override
    RequestFlowBundle<R, PR> onSuccess(StepOnSuccessWithHeaders<R> onSuccess);

    @Override
    RequestFlowBundle<R, PR> onError(StepOnError onError);

    @Override
    RequestFlowBundle<R, PR> onCancel(StepOnCancel onCancel);
}
