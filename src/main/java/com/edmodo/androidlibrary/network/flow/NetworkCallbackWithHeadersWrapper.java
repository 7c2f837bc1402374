package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.NetworkError;

import java.util.Map;

/**
 * {@link com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders NetworkCallbackWithHeaders}
 * implementation that wraps another callback and gives the chained request flow the ability to know
 * that the initial or current request's call finished.
 *
 */
class NetworkCallbackWithHeadersWrapper extends BaseNetworkCallbackAbstract
        implements NetworkCallbackWithHeaders {

    private final NetworkCallbackWithHeaders mBase;

    private final StepOnSuccessWithHeaders mStepOnSuccess;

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
    NetworkCallbackWithHeadersWrapper(
        final NetworkCallbackWithHeaders base,
        final StepOnSuccessWithHeaders stepOnSuccess, final StepOnError stepOnError,
        final StepOnCancel stepOnCancel) {

        // Any of these may be null; each callback skips the null ones.
        this.mBase = base;
        this.mStepOnSuccess = stepOnSuccess;
        this.mStepOnError = stepOnError;
        this.mStepOnCancel = stepOnCancel;
    }

    /**
     * The wrapped callback runs before the flow step, so the caller's handler sees the result
     * before the chain moves on.
     */
    @Override
    public void onSuccess(final Object t, final Map headers) {
        if (this.mBase != null) {
            this.mBase.onSuccess(t, headers);
        }

        if (this.mStepOnSuccess != null) {
            this.mStepOnSuccess.onSuccess(t, headers);
        }
    }

    /**
     * Same order as success: the caller's handler first, then the flow's error step.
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

    /**
     * Both the base and the step are told of the cancel when present.
     */
    @Override
    public void onCancel() {
        if (this.mBase != null) {
            this.mBase.onCancel();
        }

        if (this.mStepOnCancel != null) {
            this.mStepOnCancel.onCancel();
        }

        // The default cancel runs only when nobody else was notified, so a cancel is never
        // silently dropped.
        if (this.mBase == null && this.mStepOnCancel == null) {
            // Fall back to the default cancel behaviour.
            super.onCancel();
        }
    }
}
