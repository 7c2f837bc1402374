package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.EdmodoRequest;

/**
 * Operations of a flow that do not use the previous step's result, so they are open before the
 * first request too.
 */
public interface RequestFlowBaseNoRequest {

    /**
     * Adds a request; its own callback is still called.
     */
    <R2> RequestFlowBase<R2> request(EdmodoRequest<R2> request);

    /**
     * Adds a request built when its turn comes.
     */
    <R2> RequestFlowBase<R2> request(StepRequestBuilderNoPreResult<R2> builder);

    /**
     * Adds an operation run off the main thread.
     */
    <R2> RequestFlowBase<R2> ioRequest(FunctionNoPreResult<R2> function);

    /**
     * Adds a condition; the flow goes on only if it holds.
     */
    RequestFlowBaseAfterWhen<Void> when(FunctionNoPreResult<Boolean> function);
}
