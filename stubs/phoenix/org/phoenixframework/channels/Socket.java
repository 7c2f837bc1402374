/*
 * Stand-in for org.phoenixframework.channels (the Phoenix channel client, which no registry
 * serves): a small replacement written for this project, over OkHttp's WebSocket and Jackson.
 */
package org.phoenixframework.channels;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A connection to a Phoenix endpoint (ws:// or wss:// URL) that carries the channels made with
 * {@link #chan}. Messages are JSON envelopes (topic, event, payload, ref); while connected a
 * "heartbeat" goes to the "phoenix" topic every few seconds. Callbacks run on OkHttp's thread.
 */
public class Socket {

    static final int HEARTBEAT_INTERVAL_MS = 7000;
    static final int RECONNECT_INTERVAL_MS = 5000;

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private final String endpointUri;
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final List<Channel> channels = new CopyOnWriteArrayList<>();
    private final List<IErrorCallback> errorCallbacks = new CopyOnWriteArrayList<>();
    private final AtomicInteger refCounter = new AtomicInteger();
    private final Timer timer = new Timer("phoenix-socket", true);

    private WebSocket webSocket;
    private boolean connected;
    private boolean reconnectOnFailure = true;
    private TimerTask heartbeatTask;
    private TimerTask reconnectTask;

    public Socket(String endpointUri) throws IOException {
        // Checks the address at once, as opening the connection later would.
        try {
            new Request.Builder().url(endpointUri);
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid socket address: " + endpointUri, e);
        }
        this.endpointUri = endpointUri;
    }

    /**
     * Opens the connection. Messages pushed before it is open are queued by the WebSocket and sent
     * once it is.
     */
    public synchronized void connect() throws IOException {
        disconnect();
        Request request = new Request.Builder().url(endpointUri).build();
        webSocket = HTTP_CLIENT.newWebSocket(request, new Listener());
    }

    public synchronized void disconnect() throws IOException {
        cancelTasks();
        if (webSocket != null) {
            webSocket.close(1000, "Disconnected by client");
            webSocket = null;
        }
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** Whether a failed connection is opened again after a few seconds (it is by default). */
    public void reconectOnFailure(boolean reconnectOnFailure) {
        this.reconnectOnFailure = reconnectOnFailure;
    }

    public Socket onError(IErrorCallback callback) {
        errorCallbacks.add(callback);
        return this;
    }

    /** A channel of this topic on this socket; it is joined with {@link Channel#join()}. */
    public Channel chan(String topic, JsonNode payload) {
        Channel channel = new Channel(topic, payload, this);
        channels.add(channel);
        return channel;
    }

    public void remove(Channel channel) {
        channels.remove(channel);
    }

    public void removeAllChannels() {
        channels.clear();
    }

    /** Sends one envelope; a null payload goes as an empty object. */
    public void push(Envelope envelope) throws IOException {
        JsonNode payload = envelope.getPayload() != null ? envelope.getPayload() : objectMapper.createObjectNode();
        String json = objectMapper.writeValueAsString(
                new Envelope(envelope.getTopic(), envelope.getEvent(), payload, envelope.getRef()));
        WebSocket socket;
        synchronized (this) {
            socket = webSocket;
        }
        // A push made before connect or after the connection has closed or failed throws here,
        // unlike the library's Socket, which keeps such a message in a send buffer and sends it
        // once the connection opens.
        if (socket == null || !socket.send(json)) {
            throw new IOException("Socket is not connected: " + envelope.getEvent() + " not sent");
        }
    }

    String makeRef() {
        return String.valueOf(refCounter.incrementAndGet());
    }

    private synchronized void cancelTasks() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
        if (reconnectTask != null) {
            reconnectTask.cancel();
            reconnectTask = null;
        }
    }

    private void triggerChannels(String event, JsonNode payload) {
        for (Channel channel : channels) {
            channel.trigger(new Envelope(channel.getTopic(), event, payload, null));
        }
    }

    private final class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            synchronized (Socket.this) {
                if (socket != webSocket) {
                    return;
                }
                connected = true;
                heartbeatTask = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            push(new Envelope("phoenix", "heartbeat", null, makeRef()));
                        } catch (IOException e) {
                            cancel();
                        }
                    }
                };
                timer.schedule(heartbeatTask, HEARTBEAT_INTERVAL_MS, HEARTBEAT_INTERVAL_MS);
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            Envelope envelope;
            try {
                envelope = objectMapper.readValue(text, Envelope.class);
            } catch (IOException e) {
                return;
            }
            for (Channel channel : channels) {
                if (channel.getTopic().equals(envelope.getTopic())) {
                    channel.trigger(envelope);
                }
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            synchronized (Socket.this) {
                if (socket != webSocket) {
                    return;
                }
                cancelTasks();
                webSocket = null;
                connected = false;
            }
            triggerChannels(ChannelEvent.CLOSE.getPhxEvent(), null);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            synchronized (Socket.this) {
                if (socket != webSocket) {
                    return;
                }
                cancelTasks();
                webSocket = null;
                connected = false;
                if (reconnectOnFailure) {
                    reconnectTask = new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                connect();
                            } catch (IOException ignored) {
                                // The next failure is reported through the error callbacks.
                            }
                        }
                    };
                    timer.schedule(reconnectTask, RECONNECT_INTERVAL_MS);
                }
            }
            String reason = t.getMessage() != null ? t.getMessage() : t.toString();
            for (IErrorCallback callback : errorCallbacks) {
                callback.onError(reason);
            }
            triggerChannels(ChannelEvent.ERROR.getPhxEvent(), null);
        }
    }
}
