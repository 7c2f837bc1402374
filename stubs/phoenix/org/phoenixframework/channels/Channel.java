/*
 * Stand-in for org.phoenixframework.channels (the Phoenix channel client, which no registry
 * serves): a small replacement written for this project.
 */
package org.phoenixframework.channels;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A topic on a socket: joined with "phx_join", its events go to the callbacks bound with
 * {@link #on}, and the replies to its pushes to those pushes.
 */
public class Channel {

    private final Socket socket;
    private final String topic;
    private final JsonNode payload;
    private final List<Binding> bindings = new CopyOnWriteArrayList<>();
    private final Map<String, Push> pendingPushes = new ConcurrentHashMap<>();
    private boolean joined;

    Channel(String topic, JsonNode payload, Socket socket) {
        this.topic = topic;
        this.payload = payload;
        this.socket = socket;
    }

    public String getTopic() {
        return topic;
    }

    public Socket getSocket() {
        return socket;
    }

    /** Sends "phx_join" with the channel's payload; a channel is joined once. */
    public synchronized Push join() throws IllegalStateException, IOException {
        if (joined) {
            throw new IllegalStateException("Tried to join multiple times on channel " + topic);
        }
        joined = true;
        return send(ChannelEvent.JOIN.getPhxEvent(), payload);
    }

    /** Sends "phx_leave"; the channel can be joined again afterwards. */
    public synchronized Push leave() throws IOException {
        joined = false;
        return send(ChannelEvent.LEAVE.getPhxEvent(), null);
    }

    public Push push(String event, JsonNode payload) throws IOException {
        // After leave or a phx_close or phx_error this throws too, whereas the library only needs
        // one earlier join and buffers pushes until the channel is joined again.
        if (!joined) {
            throw new IllegalStateException("Unable to push event before channel has been joined");
        }
        return send(event, payload);
    }

    /** Calls the callback with each envelope of this event that reaches the channel. */
    public Channel on(String event, IMessageCallback callback) {
        bindings.add(new Binding(event, callback));
        return this;
    }

    /** Drops the callbacks of this event. */
    public Channel off(String event) {
        List<Binding> removed = new ArrayList<>();
        for (Binding binding : bindings) {
            if (binding.event.equals(event)) {
                removed.add(binding);
            }
        }
        bindings.removeAll(removed);
        return this;
    }

    private Push send(String event, JsonNode payload) throws IOException {
        Push push = new Push(this, event, payload);
        // Registered first, so a reply that comes at once finds it.
        pendingPushes.put(push.getRef(), push);
        try {
            push.send();
        } catch (IOException e) {
            pendingPushes.remove(push.getRef());
            throw e;
        }
        return push;
    }

    /** Hands an envelope of this topic to the waiting push (a reply) and to the bound callbacks. */
    void trigger(Envelope envelope) {
        if (ChannelEvent.REPLY.getPhxEvent().equals(envelope.getEvent()) && envelope.getRef() != null) {
            Push push = pendingPushes.remove(envelope.getRef());
            if (push != null) {
                push.matchReply(envelope);
            }
        }
        if (ChannelEvent.CLOSE.getPhxEvent().equals(envelope.getEvent())
                || ChannelEvent.ERROR.getPhxEvent().equals(envelope.getEvent())) {
            synchronized (this) {
                // No rejoin is scheduled here, unlike the library, which retries the join after an
                // error.
                joined = false;
            }
        }
        for (Binding binding : bindings) {
            if (binding.event.equals(envelope.getEvent())) {
                binding.callback.onMessage(envelope);
            }
        }
    }

    private static final class Binding {
        final String event;
        final IMessageCallback callback;

        Binding(String event, IMessageCallback callback) {
            this.event = event;
            this.callback = callback;
        }
    }
}
