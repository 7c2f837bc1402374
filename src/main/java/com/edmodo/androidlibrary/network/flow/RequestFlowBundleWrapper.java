/*
 * Bundle counterpart of the base wrapper, backed by the same RequestFlowImpl. Every method records
 * its step on the impl and returns the impl's bundle wrapper, so the chain stays in bundle mode.
 * endBundle is the only method here that returns the base view. R is the type of the latest step,
 * and PR is the result that fed into the bundle.
 */
package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.EdmodoRequest;

/**
 * Wrapper class used to limit what methods are accessible at each step.
 *
 */
class RequestFlowBundleWrapper<R, PR> implements RequestFlowBundle<R, PR> {

    /**
     * Shared with the base wrapper, so steps added in and out of the bundle build one flow.
     */
    private final RequestFlowImpl mImpl;

    /**
     * Constructor.
     *
     * @param impl Implementation object.
     */
    RequestFlowBundleWrapper(final RequestFlowImpl impl) {
        this.mImpl = impl;
    }

    @Override
    public <R2> RequestFlowBundle<R2, PR> request(final EdmodoRequest<R2> request) {
        this.mImpl.addStep(request);

        return this.mImpl.getBundleWrapper();
    }

    @Override
    public <R2> RequestFlowBundle<R2, PR> request(final StepRequestBuilderNoPreResult<R2> r) {
        this.mImpl.addStep(r);

        return this.mImpl.getBundleWrapper();
    }

    @Override
    public <R2> RequestFlowBundle<R2, PR> request(final StepRequestBuilder<PR, R2> r) {
        // This builder receives PR, the result from before the bundle, and not the R of the
        // previous bundle step.
        this.mImpl.addStep(r);

        return this.mImpl.getBundleWrapper();
    }

    @Override
    public <R2> RequestFlowBundle<R2, PR> ioRequest(final FunctionNoPreResult<R2> function) {
        this.mImpl.ioRequest(function);

        return this.mImpl.getBundleWrapper();
    }

    @Override
    public <R2> RequestFlowBundle<R2, PR> ioRequest(final Function<PR, R2> function) {
        // Like the request builder above, this function gets PR as its input.
        this.mImpl.ioRequest(function);

        return this.mImpl.getBundleWrapper();
    }

    @Override
    public RequestFlowBundle<R, PR> onSuccess(final StepOnSuccess<R> onSuccess) {
        this.mImpl.addStep(onSuccess);

        return this.mImpl.getBundleWrapper();
    }

    @Override
    public RequestFlowBundle<R, PR> onSuccess(final StepOnSuccessWithHeaders<R> onSuccess) {
        this.mImpl.addStep(onSuccess);

        return this.mImpl.getBundleWrapper();
    }

    @Override
    public RequestFlowBundle<R, PR> onError(final StepOnError onError) {
        this.mImpl.addStep(onError);

        return this.mImpl.getBundleWrapper();
    }

    @Override
    public RequestFlowBundle<R, PR> onCancel(final StepOnCancel onCancel) {
        this.mImpl.addStep(onCancel);

        return this.mImpl.getBundleWrapper();
    }

    @Override
    public RequestFlowBundleNoPreResult<R> setResultKey(final String key) {
        // Stores the key on the impl and narrows the returned view to
        // RequestFlowBundleNoPreResult.
        this.mImpl.setResultKey(key);

        return this.mImpl.getBundleWrapper();
    }

    @Override
    public RequestFlowBase<BundleResult> endBundle() {
        // Closes the bundle on the impl and goes back to the base view, typed with BundleResult.
        this.mImpl.endBundle();

        return this.mImpl.getBaseWrapper();
    }

}
