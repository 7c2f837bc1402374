package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.EdmodoRequest;

/**
 * Interface that defines operations that can follow a successfully built request or conditional
 * flow.
 *
 * <p>
 *     Methods that return a {@link RequestFlowBase} allow the chain to continue.
 * </p>
 *
 * @param <R> The result of the previous step.
 */
public interface RequestFlowBase<R> extends RequestFlowBaseNoRequest {

    /**
     * Converts this request chain to an {@link EdmodoRequest}.
     *
     * @return An EdmodoRequest that contains the details of this request chain.
     */
    EdmodoRequest<R> toEdmodoRequest();

    /**
     * Defines a new request that uses the result of the previous request to configure itself. The
     * result of this new request will be available to the following requests.
     *
     * @param stepRequestBuilder Class SAM that builds the next request. Can be passed as a
     *                           lambda.
     * @param <R2> The result of the new request.
     *
     * @return This object.
     */
    <R2> RequestFlowBase<R2> request(StepRequestBuilder<R, R2> stepRequestBuilder);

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
     *     state, wrap in a try-catch at the start of the Function.
     * </p>
     *
     * <p>
     *     The thread that executes the code on will be the SERIAL_EXECUTOR of {@link AsyncTask}
     * </p>
     *
     * @param function Function SAM to apply to this flow. Can be passed as lambda.
     * @param <R2> The result of this function.
     *
     * @return Flow base that includes the result of this function.
     */
    <R2> RequestFlowBase<R2> ioRequest(Function<R, R2> function);

    /**
     * Defines a function that will be executed immediately following the request.
     * {@link StepOnSuccess#onSuccess(Object) onSuccess} method of the provided {@link
     * StepOnSuccess} will be called. The result of the function can be left out or lambdas can be
     * used to reduce clutter.
     *
     * <p>
     *     If more than one StepOnSuccess is provided, they will be triggered on the thread
     *     provided by {@link AsyncTask#SERIAL_EXECUTOR}.
     * </p>
     *
     * @param onSuccess Class SAM. Can be passed as a lambda.
     *
     * @return This object.
     */
    RequestFlowBase<R> onSuccess(StepOnSuccess<R> onSuccess);

    /**
     * Defines a function that will be executed immediately following the request.
     * {@link StepOnSuccessWithHeaders#onSuccess(Object, Map) onSuccess} method of the provided
     * {@link StepOnSuccessWithHeaders} will be called. The result of the function can be left out
     * or lambdas can be used to reduce clutter.
     *
     * <p>
     *     If more than one StepOnSuccess is provided, they will be triggered on the thread
     *     provided by {@link AsyncTask#SERIAL_EXECUTOR}.
     * </p>
     *
     * @param onSuccess Class SAM. Can be passed as a lambda.
     *
     * @return This object.
     */
    RequestFlowBase<R> onSuccess(StepOnSuccessWithHeaders<R> onSuccess);

    /**
     * Defines a function that will be executed right before the execution of the chain ends due to
     * an error. If a custom error is encountered, pass it to {@link
     * NetworkCallback#onError(NetworkError)} of the {@link NetworkCallback} used to end the flow.
     *
     * <p>
     *     If more than one StepOnError is provided, they will be triggered on the thread
     *     provided by {@link AsyncTask#SERIAL_EXECUTOR}.
     * </p>
     *
     * @param onError Class SAM. Can be passed as a lambda.
     *
     * @return This object.
     */
    RequestFlowBase<R> onError(StepOnError onError);

    /**
     * Defines a function that will be executed right before the execution of the chain ends due to
     * the caller canceling the request or cancellation of a request on the queue. You can also
     * pass the call on through to the attached {@link NetworkCallback}.
     *
     * <p>
     *     If more than one StepOnCancel is provided, they will be triggered on the thread
     *     provided by {@link AsyncTask#SERIAL_EXECUTOR}.
     * </p>
     *
     * @param onCancel Class SAM. Can be passed as a lambda.
     *
     * @return This object.
     */
    RequestFlowBase<R> onCancel(StepOnCancel onCancel);

    /**
     * Defines a condition that will cause the chain to diverge into two at this point. This
     * method will return an empty {@link RequestFlowBaseAfterWhen} which will look the same
     * as a regular {@link RequestFlowBase}, but if a method that takes a request for input is
     * called, then the chained request flow will diverge. You can use {@link
     * RequestFlowBaseAfterWhen#onTrue(StepOnTrue)}, {@link
     * RequestFlowBaseAfterWhen#onFalse(StepOnFalse)}, and {@link RequestFlowBaseAfterWhen#when(
     * FunctionNoPreResult) when} to chain additional functions, request flows, error handling, and
     * conditions. To continue this chain, call {@link RequestFlowBaseAfterWhen#onTrue(StepOnTrue)}
     * with the next StepOnTrue that is triggered when the condition returns true.
     *
     * @param function Function SAM. Can be passed as a lambda.
     *
     * @return An empty {@link RequestFlowBaseAfterWhen}
     */
    RequestFlowBaseAfterWhen<R> when(Function<R, Boolean> function);

    /**
     * Defines new Steps in this chain that has already been moved down to a different Thread. This
     * chain will not wait for completion of previous steps and will be following those steps.
     * Make sure this chain is following the desired set of steps.
     *
     * <p>
     *     This chain now depends on the RequestFlowBundle that is returned.
     * </p>
     *
     * <p>
     *     Errors encountered while running the steps in RequestFlowBundle will naturally follow
     *     to this flow.
     * </p>
     *
     * @return RequestFlowBundleNoRequest that can build a flow while getting results from multiple
     *         requests run at the same time.
     */
    RequestFlowBundleNoRequest<R> startBundle();

    /**
     * Collects the results of this flow into a {@link BundleResult}.
     *
     * @return Flow base whose result is the {@link BundleResult}.
     */
    RequestFlowBase<BundleResult> allResults();

    /**
     * Starts executing this flow.
     */
    void addToQueue();

    /**
     * Transforms the result of the previous step with the given function.
     */
    <R2> RequestFlowBase<R2> map(Function<R, R2> function);
}
