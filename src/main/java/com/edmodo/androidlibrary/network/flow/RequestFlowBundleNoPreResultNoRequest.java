package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.EdmodoRequest;

/**
 * Wrapper for {@link RequestFlowBundleNoRequest} that defines steps that don't use the result from
 * the previous step. Version not given {@link EdmodoRequest}.
 *
 */
public interface RequestFlowBundleNoPreResultNoRequest {

    /**
     * Define the next step in this series of requests. If more than one request is chained to this
     * bundle, they will be started at about the same time.
     *
     * <p>
     *     If an error is encountered in the chained request, it will be passed to this flow's
     *     onError handler.
     * </p>
     *
     * @param requestBuilder Class SAM that will generate the next request.
     * @param <R> Return type of the next request.
     *
     * @return Bundle flow that accepts more requests. A terminal method must be called to
     *         return to {@link RequestFlowBase}.
     */
    <R> RequestFlowBundleNoPreResult<R> request(StepRequestBuilderNoPreResult<R> requestBuilder);

    /**
     * Define the next step in this series of requests. If more than one request is chained to this
     * bundle, they will be started at about the same time.
     *
     * <p>
     *     If an error is encountered in the chained request, it will be passed to this flow's
     *     onError handler.
     * </p>
     *
     * <p>
     *     The {@link NetworkCallback} in the request will still be used.
     * </p>
     *
     * @param request Request to chain to this bundle.
     *
     * @return Bundle flow that accepts more requests. A terminal method must be called to
     *         return to {@link RequestFlowBase}.
     */
    <R> RequestFlowBundleNoPreResult<R> request(final EdmodoRequest<R> request);

    /**
     * Defines a new IO operation to incorporate into the chain. This method should be used for when
     * data must be loaded from disk, parsed, or translated in some way or another.
     *
     * <p>
     *     Exceptions thrown here will trigger the onError path for this request chain.
     * </p>
     *
     * <p>
     *     If the exceptions being thrown should not affect the request chain progression or error
     *     state, wrap in a try-catch at the start of the FunctionNoPreResult.
     * </p>
     *
     * <p>
     *     The thread that executes the code on will be the SERIAL_EXECUTOR of {@link AsyncTask}
     * </p>
     *
     * <p>
     *     If more than one function is chained to this call, then the execution of this step will
     *     be more like a beforeStart for the next step. The only way to trigger that beforeStart
     *     step is for a step that returns a
     *     {@link com.edmodo.androidlibrary.network.flow.RequestFlowBundleNoRequest
     *     RequestFlowBundle} object to complete.
     * </p>
     *
     * @param function FunctionNoPreResult SAM to apply to this flow. Can be passed as lambda.
     * @param <R> The result of this function.
     *
     * @return Flow base that includes the result of this function.
     */
    <R> RequestFlowBundleNoPreResult<R> ioRequest(FunctionNoPreResult<R> function);

}
