package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;

/**
 * {@link com.edmodo.androidlibrary.network.NetworkCallback NetworkCallback} implementation that
 * wraps another callback and gives the chained request flow the ability to know that the initial
 * or current request's call finished.
 *
 */
class NetworkCallbackWrapper extends BaseNetworkCallbackAbstract
        implements NetworkCallback {

    private final NetworkCallback mBase;

    private final StepOnSuccess mStepOnSuccess;

    private final StepOnError mStepOnError;

    private final StepOnCancel mStepOnCancel;

    /**
     * Constructor.
     *
     * @param base Base implementation to call.
     * @param stepOnSuccess What to do if request is successful.
     * @param stepOnError What to do if error encountered.
     * @param stepOnCancel What to do if cancel triggered.
     */
    NetworkCallbackWrapper(
        final NetworkCallback base,
        final StepOnSuccess stepOnSuccess, final StepOnError stepOnError,
        final StepOnCancel stepOnCancel) {

        this.mBase = base;
        this.mStepOnSuccess = stepOnSuccess;
        this.mStepOnError = stepOnError;
        this.mStepOnCancel = stepOnCancel;
    }

    /**
     * Base first, then the flow step, so the chain advances only after the caller's handler
     * returns.
     */
    @Override
    public void onSuccess(final Object r) {
        if (this.mBase != null) {
            this.mBase.onSuccess(r);
        }

        if (this.mStepOnSuccess != null) {
            this.mStepOnSuccess.onSuccess(r);
        }
    }

    /**
     * Error order matches success: the wrapped callback first, then the flow's error step.
     */
    @Override
    public void onError(final NetworkError ex) {
        if (this.mBase != null) {
            this.mBase.onError(ex);
        }

        if (this.mStepOnError != null) {
            this.mStepOnError.onError(ex);
        }
    }

    @Override
    public void onCancel() {
        if (this.mBase != null) {
            this.mBase.onCancel();
        }

        if (this.mStepOnCancel != null) {
            this.mStepOnCancel.onCancel();
        }

        // The default cancel runs only when neither the base nor a step received it.
        if (this.mBase == null && this.mStepOnCancel == null) {
            // Fall back to the default cancel behaviour.
            super.onCancel();
        }
    }
}
