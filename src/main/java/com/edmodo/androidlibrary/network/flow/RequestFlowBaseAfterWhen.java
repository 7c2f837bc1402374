package com.edmodo.androidlibrary.network.flow;

/**
 * A flow right after a when() condition: it can name what happens when the condition holds or
 * does not.
 */
public interface RequestFlowBaseAfterWhen<R> extends RequestFlowBase<R> {

    /**
     * Handler run when the condition holds; the flow then goes on.
     */
    RequestFlowBaseAfterWhen<R> onTrue(StepOnTrue<R> stepOnTrue);

    /**
     * Handler run when the condition does not hold; the flow then stops.
     */
    RequestFlowBaseAfterWhen<R> onFalse(StepOnFalse<R> stepOnFalse);
}
