/*
 * Queue step whose single method takes no arguments and is called when a request is cancelled.
 */
package com.edmodo.androidlibrary.network.flow;

/**
 * Handler told when a request of the flow is cancelled; the flow stops there.
 */
public interface StepOnCancel extends Step {

    void onCancel();
}
