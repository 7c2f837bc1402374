/*
 * Queue step receiving, typed as In, the result of the request just before it.
 */
package com.edmodo.androidlibrary.network.flow;

/**
 * Handler told of the result of the request before it in the flow.
 */
public interface StepOnSuccess<In> extends Step {

    void onSuccess(In result);
}
