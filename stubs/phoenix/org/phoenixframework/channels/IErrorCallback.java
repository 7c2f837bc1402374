/*
 * Stand-in for org.phoenixframework.channels (the Phoenix channel client, which no registry
 * serves): a small replacement written for this project.
 */
package org.phoenixframework.channels;

/**
 * Told when the socket's connection fails.
 */
public interface IErrorCallback {

    void onError(String reason);
}
