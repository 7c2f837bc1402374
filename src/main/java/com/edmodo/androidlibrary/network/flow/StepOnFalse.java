/*
 * Queue step receiving the result the condition was tested on, when that condition is false.
 */
package com.edmodo.androidlibrary.network.flow;

/**
 * Handler told when a when() condition does not hold; the flow stops there.
 */
public interface StepOnFalse<In> extends Step {

    void onFalse(In result);
}
