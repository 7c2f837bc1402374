/*
 * Queue step carrying the key string under which the preceding request's result is stored.
 */
package com.edmodo.androidlibrary.network.flow;

/**
 * Gives the request before it a string key under which its result is kept in the
 * {@link BundleResult}.
 */
public interface StepResultKey extends Step {

    String getKey();
}
