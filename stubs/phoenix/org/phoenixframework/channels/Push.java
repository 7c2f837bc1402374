/*
 * Stand-in for org.phoenixframework.channels (the Phoenix channel client, which no registry
 * serves): a small replacement written for this project.
 */
package org.phoenixframework.channels;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A message sent on a channel; its "phx_reply" is handed to the callbacks registered for the
 * reply's status.
 */
public class Push {

    private final Channel channel;
    private final String event;
    private final JsonNode payload;
    private final Map<String, List<IMessageCallback>> receivers = new LinkedHashMap<>();
    private final String ref;
    private Envelope reply;

    /**
     * No timeout is set here, unlike the library's push: a reply that never comes leaves the push
     * waiting, and "timeout" never reaches receive.
     */
    Push(Channel channel, String event, JsonNode payload) {
        this.channel = channel;
        this.event = event;
        this.payload = payload;
        this.ref = channel.getSocket().makeRef();
    }

    /**
     * Calls the callback with the reply whose status is this one; a reply that has already come
     * is handed over at once.
     */
    public Push receive(String status, IMessageCallback callback) {
        Envelope received;
        synchronized (this) {
            List<IMessageCallback> callbacks = receivers.get(status);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                receivers.put(status, callbacks);
            }
            callbacks.add(callback);
            received = reply;
        }
        if (received != null && status.equals(received.getResponseStatus())) {
            callback.onMessage(received);
        }
        return this;
    }

    String getRef() {
        return ref;
    }

    void send() throws IOException {
        channel.getSocket().push(new Envelope(channel.getTopic(), event, payload, ref));
    }

    void matchReply(Envelope envelope) {
        List<IMessageCallback> callbacks;
        synchronized (this) {
            reply = envelope;
            List<IMessageCallback> found = receivers.get(envelope.getResponseStatus());
            callbacks = found == null ? new ArrayList<>() : new ArrayList<>(found);
        }
        for (IMessageCallback callback : callbacks) {
            callback.onMessage(envelope);
        }
    }
}
