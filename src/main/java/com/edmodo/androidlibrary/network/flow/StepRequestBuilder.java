package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.EdmodoRequest;

/**
 * Builds the next request of a flow from the previous step's result.
 *
 * @param <In> The previous step's result.
 * @param <Out> The result of the built request.
 */
public interface StepRequestBuilder<In, Out> extends Step {

    /**
     * @return The request to send next, or null to send none.
     */
    EdmodoRequest<Out> create(In preResult);
}
