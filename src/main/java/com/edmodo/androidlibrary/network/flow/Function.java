package com.edmodo.androidlibrary.network.flow;

/**
 * Function applied to the previous step's result of a request flow.
 *
 * @param <In> The previous step's result.
 * @param <Out> The result of this function.
 */
public interface Function<In, Out> {

    /**
     * @param in The previous step's result.
     * @return The result of the function application.
     * @throws Exception Ends the flow on its error path.
     */
    Out apply(In in) throws Exception;
}
