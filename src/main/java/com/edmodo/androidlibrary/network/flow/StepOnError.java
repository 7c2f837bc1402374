/*
 * Queue step whose single method receives the NetworkError of the failed request before the flow
 * stops.
 */
package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.NetworkError;

/**
 * Handler told when a request of the flow fails; the flow stops there.
 */
public interface StepOnError extends Step {

    void onError(NetworkError error);
}
