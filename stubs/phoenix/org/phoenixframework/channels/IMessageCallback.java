/*
 * Stand-in for org.phoenixframework.channels (the Phoenix channel client, which no registry
 * serves): a small replacement written for this project.
 */
package org.phoenixframework.channels;

/**
 * Receives the envelopes of a channel event or of a push's reply.
 */
public interface IMessageCallback {

    void onMessage(Envelope envelope);
}
