/*
 * Static entry point that starts each request flow from a new RequestFlowImpl and returns its base
 * wrapper.
 */
package com.edmodo.androidlibrary.network.flow;

/**
 * Entry point of a request flow: a chain of requests, each able to use the result of the one
 * before it, with handlers for success, error and cancel.
 */
public final class RequestFlow {

    /**
     * Only create() is meant to be used; the class is never instantiated.
     */
    private RequestFlow() {
    }

    /**
     * @return An empty flow; chain requests on it, then call addToQueue().
     */
    public static RequestFlowBaseNoRequest create() {
        // Each call builds a fresh RequestFlowImpl, so two create() calls give separate flows.
        return new RequestFlowImpl().getBaseWrapper();
    }
}
