/*
 * Gives a typed view over a RequestFlowImpl that decides which builder methods a caller can reach
 * at each point in a chain. Each method forwards to the shared impl, which records the step. It
 * then returns the wrapper the impl hands out, not this object, so the generic result type can
 * change from step to step while every step lands in one flow. startBundle switches to the bundle
 * view. addToQueue and toEdmodoRequest end the chain.
 */
package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.EdmodoRequest;

/**
 * Wrapper class used to limit what methods are accessible at each step.
 *
 */
class RequestFlowBaseWrapper<R> implements RequestFlowBaseAfterWhen<R> {

    /**
     * Holds all builder state. The wrapper keeps none of its own, so steps added through any view
     * over this impl join the same flow.
     */
    private final RequestFlowImpl mImpl;

    /**
     * Constructor.
     *
     * @param impl Implementation object.
     */
    RequestFlowBaseWrapper(final RequestFlowImpl impl) {
        this.mImpl = impl;
    }

    @Override
    public <R2> RequestFlowBase<R2> request(final EdmodoRequest<R2> request) {
        this.mImpl.addStep(request);

        // The impl's base wrapper is returned in place of this, so the chain continues as
        // RequestFlowBase<R2> after the new request is recorded.
        return this.mImpl.getBaseWrapper();
    }

    @Override
    public <R2> RequestFlowBase<R2> request(final StepRequestBuilderNoPreResult<R2> builder) {
        this.mImpl.addStep(builder);

        return this.mImpl.getBaseWrapper();
    }

    @Override
    public <R2> RequestFlowBase<R2> request(final StepRequestBuilder<R, R2> builder) {
        this.mImpl.addStep(builder);

        return this.mImpl.getBaseWrapper();
    }

    @Override
    public <R2> RequestFlowBase<R2> ioRequest(final FunctionNoPreResult<R2> function) {
        this.mImpl.ioRequest(function);

        return this.mImpl.getBaseWrapper();
    }

    @Override
    public <R2> RequestFlowBase<R2> ioRequest(final Function<R, R2> function) {
        this.mImpl.ioRequest(function);

        return this.mImpl.getBaseWrapper();
    }

    @Override
    public RequestFlowBase<R> onSuccess(final StepOnSuccess<R> onSuccess) {
        this.mImpl.addStep(onSuccess);

        return this.mImpl.getBaseWrapper();
    }

    @Override
    public RequestFlowBase<R> onSuccess(final StepOnSuccessWithHeaders<R> onSuccess) {
        this.mImpl.addStep(onSuccess);

        return this.mImpl.getBaseWrapper();
    }

    @Override
    public RequestFlowBase<R> onError(final StepOnError onError) {
        this.mImpl.addStep(onError);

        return this.mImpl.getBaseWrapper();
    }

    @Override
    public RequestFlowBase<R> onCancel(final StepOnCancel onCancel) {
        this.mImpl.addStep(onCancel);

        return this.mImpl.getBaseWrapper();
    }

    /**
     * A condition with no preceding result yields a Void-typed view. Steps after it cannot use an
     * earlier result.
     */
    @Override
    public RequestFlowBaseAfterWhen<Void> when(final FunctionNoPreResult<Boolean> function) {
        this.mImpl.when(function);

        return this.mImpl.getBaseWrapper();
    }

    @Override
    public RequestFlowBaseAfterWhen<R> when(final Function<R, Boolean> function) {
        this.mImpl.when(function);

        return this.mImpl.getBaseWrapper();
    }

    @Override
    public RequestFlowBaseAfterWhen<R> onTrue(final StepOnTrue<R> stepOnTrue) {
        // onTrue is recorded through the generic addStep, while onFalse below goes to a dedicated
        // impl method.
        this.mImpl.addStep(stepOnTrue);

        return this.mImpl.getBaseWrapper();
    }

    @Override
    public RequestFlowBaseAfterWhen<R> onFalse(final StepOnFalse<R> stepOnFalse) {
        this.mImpl.onFalse(stepOnFalse);

        return this.mImpl.getBaseWrapper();
    }

    @Override
    public RequestFlowBase<BundleResult> allResults() {
        // After this, the flow's result is a BundleResult holding the collected step results,
        // which can be looked up by request class or by key.
        this.mImpl.allResults();

        return this.mImpl.getBaseWrapper();
    }

    @Override
    public <R2> RequestFlowBase<R2> map(final Function<R, R2> function) {
        this.mImpl.map(function);

        return this.mImpl.getBaseWrapper();
    }

    /**
     * Starts the recorded flow and returns nothing, so no further steps can be chained after this
     * call.
     */
    @Override
    public void addToQueue() {
        this.mImpl.addToQueue();
    }

    @Override
    public EdmodoRequest<R> toEdmodoRequest() {
        // The impl's next request is cast to EdmodoRequest<R>. The caller relies on the chain's
        // last step producing R.
        return (EdmodoRequest<R>) this.mImpl.nextRequest();
    }

    @Override
    public RequestFlowBundleNoRequest<R> startBundle() {
        // Steps added from here go through the bundle view into the same impl until endBundle
        // hands back the base view.
        this.mImpl.startBundle();

        return this.mImpl.getBundleWrapper();
    }

}
