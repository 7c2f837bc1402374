/*
 * Connects one user to their Phoenix chat channel and forwards the channel's events to a
 * WebSocketClientListener. The constructor creates the socket with reconnection turned off, and
 * joinUserChannel then connects, drops any existing channels, joins "user_chat:<id>" and arms a
 * 5-second join timeout. A join "ok" or "error" reply cancels that timeout, and if it fires
 * instead it closes the socket and reports an error. Close, error and new-message events are
 * posted to the listener on the main looper. Join errors, timeouts and connect failures all go
 * through onConnectionError, which closes the socket on a background task and then notifies the
 * listener.
 */
package com.edmodo.androidlibrary.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.parser.chat.ChatMessageParser;
import com.edmodo.library.core.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.phoenixframework.channels.Channel;
import org.phoenixframework.channels.ChannelEvent;
import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IErrorCallback;
import org.phoenixframework.channels.IMessageCallback;
import org.phoenixframework.channels.Socket;

/**
 * Wrapper web socket client to Phoenix channels lib.
 */
public class ChatWebSocketClient {

    private static final Class<ChatWebSocketClient> CLASS = ChatWebSocketClient.class;
    private static final String WEB_SOCKET_TAG = "WEB-SOCKET::";
    /**
     * 5 seconds, which is 5000 ms, to wait for the join reply before giving up.
     */
    private static final long JOIN_ROOM_TIME_OUT = TimeUnit.SECONDS.toMillis(5);

    /**
     * The user id is appended to this to name the channel, so user 42 joins "user_chat:42".
     */
    private static final String USER_CHANNEL_NAME_PREFIX = "user_chat:";

    /* Status */
    private static final String OK_CONNECTION_STATUS = "ok";
    /**
     * These two reply statuses are matched against the join reply to pick the success or failure
     * callback.
     */
    private static final String ERROR_CONNECTION_STATUS = "error";

    /* Events */
    private static final String NEW_MESSAGE_EVENT = "chat:new_message";

    private final long mUserId;

    // Socket
    private Socket mSocket;

    private final Handler mMainLooperHandler;
    private final WebSocketClientListener mListener;
    private final ChatMessageParser mMessageParser;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this client, so the
     * constructor must run on a thread that has a Looper, or Android throws.
     */
    private final Handler mJoinRoomTimeOutHandler;
    private final Runnable mJoinRoomTimeOutRunnable;

    /**
     * Both of these are created on first use and then reused for every later post.
     */
    private Runnable mOnJoinedRunnable;
    private Runnable mOnChannelClosedRunnable;

    public ChatWebSocketClient(
        String url,
        long userId,
        @NotNull WebSocketClientListener listener
    ) {
        mUserId = userId;
        mListener = listener;
        mMessageParser = new ChatMessageParser();
        mMainLooperHandler = new Handler(Looper.getMainLooper());
        mJoinRoomTimeOutHandler = new Handler();

        // Runnable to invoke if the join room call is not called before a certain period of time.
        mJoinRoomTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs when neither join reply came within JOIN_ROOM_TIME_OUT, so it first tears
                // down the socket and then reports a timed-out connection error.
                closeSocket();

                String socketError = WEB_SOCKET_TAG + " Join channel error: timed-out before " +
                    "receiving \"OK\" event.";

                LogUtil.e(CLASS, socketError);
                // onConnectionError closes the socket again and posts the error to the listener on
                // the main looper.
                ChatWebSocketClient.this.onConnectionError(socketError);
            }
        };

        try {
            // If this throws, mSocket stays null and the listener is told at once on the
            // constructing thread.
            mSocket = new Socket(url);
            // Do not reconnect in case of connection failure.
            mSocket.reconectOnFailure(false);
            mSocket.onError(new IErrorCallback() {
                @Override
                public void onError(String reason) {
                    // This is called straight from the socket's error callback and is not posted
                    // through mMainLooperHandler.
                    mListener.onSocketConnectionError(new IOException(reason));
                }
            });
        } catch (IOException ex) {
            LogUtil.e(CLASS, "Couldn't open socket.", ex);
            mListener.onSocketConnectionError(ex);
        }
    }

    /**
     * Disconnects the socket and removes the channels.
     */
    public void closeSocket() {
        // Cancelled first so that a pending timeout cannot fire after a deliberate close and
        // report a spurious error.
        cancelJoinRoomTimeout();

        // The disconnect runs on AsyncTask's default background executor, so this method returns
        // before the socket is closed. It does nothing if the socket was never created or is not
        // connected.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSocket != null && mSocket.isConnected()) {
                        mSocket.removeAllChannels();
                        mSocket.disconnect();
                    }
                } catch (IllegalStateException | IOException e) {
                    LogUtil.e(CLASS, "Could not close socket.", e);
                    BaseEdmodoContext.getInstance().getCrashlyticsLoggerInstance().logException(e);
                }
            }
        });
    }

    /**
     * Joins the current user's channel and wires its events to the listener. It needs the socket
     * built in the constructor. Calling it again joins from scratch, because all earlier channels
     * are removed first.
     */
    public void joinUserChannel() {
        try {
            if (!mSocket.isConnected()) {
                mSocket.connect();
            }

            // Remove all channels before joining new one.
            mSocket.removeAllChannels();

            // Join the current user's channel.
            Channel userChannel = mSocket.chan(USER_CHANNEL_NAME_PREFIX + String.valueOf(mUserId), null);
            // The timeout is armed before join() so that it covers the whole wait for a reply, and
            // both receive callbacks below cancel it.
            startJoinRoomTimeOut();
            userChannel.join()
                // Response for error
                .receive(ERROR_CONNECTION_STATUS, new IMessageCallback() {
                    @Override
                    public void onMessage(Envelope envelope) {
                        // On an "error" reply the timeout is cancelled so it does not report a
                        // second error. onConnectionError then closes the socket and notifies the
                        // listener.
                        cancelJoinRoomTimeout();

                        String socketError = WEB_SOCKET_TAG + " Join channel error: " + envelope.toString();

                        LogUtil.e(CLASS, socketError);
                        ChatWebSocketClient.this.onConnectionError(socketError);
                    }
                })
                // Response for success
                .receive(OK_CONNECTION_STATUS, new IMessageCallback() {
                    @Override
                    public void onMessage(Envelope envelope) {
                        cancelJoinRoomTimeout();
                        // A join success only posts onJoinedChannel. Messages arrive through the
                        // NEW_MESSAGE_EVENT handler registered below.
                        mMainLooperHandler.post(getOnJoinedRunnable());
                    }
                });

            // Channel Events
            userChannel
                // On Channel is closed
                .on(ChannelEvent.CLOSE.getPhxEvent(), new IMessageCallback() {
                    @Override
                    public void onMessage(Envelope envelope) {
                        mMainLooperHandler.post(getOnChannelClosedRunnable());
                    }
                })
                // On error connecting to channel
                .on(ChannelEvent.ERROR.getPhxEvent(), new IMessageCallback() {
                    @Override
                    public void onMessage(final Envelope envelope) {
                        // The envelope is handed to the listener unchanged, on the main looper.
                        mMainLooperHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onNetworkError(envelope);
                            }
                        });
                    }
                })
                // On new message received
                .on(NEW_MESSAGE_EVENT, new IMessageCallback() {
                    @Override
                    public void onMessage(Envelope envelope) {
                        // Parse the message
                        String payload = envelope.getPayload().toString();
                        try {
                            // The payload must be a JSON object whose "message" value is a string,
                            // and that string is what the parser reads. A payload that is not JSON
                            // or has no "message" key ends up in the catch below.
                            final ChatMessage message = mMessageParser.parse(
                                    new JSONObject(payload).getString("message"));
                            mMainLooperHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onMessageReceived(message);
                                }
                            });
                        } catch (JSONException ex) {
                            LogUtil.e(CLASS, "Could not parse message: " + payload, ex);
                            // Like the success path, this is posted to the main looper.
                            mMainLooperHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onMessageParsingError();
                                }
                            });
                        }
                    }
                });
        } catch (IOException ex) {
            LogUtil.e(CLASS, "Couldn't open socket.", ex);
            // A connect failure takes the same route as a join error: the socket is closed and the
            // error is posted to the main looper.
            ChatWebSocketClient.this.onConnectionError(ex);
        }
    }

    private void startJoinRoomTimeOut() {
        mJoinRoomTimeOutHandler.postDelayed(mJoinRoomTimeOutRunnable, JOIN_ROOM_TIME_OUT);
    }

    private void cancelJoinRoomTimeout() {
        // This removes every pending post of the timeout runnable, so it is harmless when none is
        // queued.
        mJoinRoomTimeOutHandler.removeCallbacks(mJoinRoomTimeOutRunnable);
    }

    private void onConnectionError(String reason) {
        onConnectionError(new IOException(reason));
    }

    private void onConnectionError(final IOException ex) {
        // The socket is closed before the listener hears of the error, so a listener that calls
        // joinUserChannel again starts from a socket that is being torn down.
        closeSocket();

        mMainLooperHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onSocketConnectionError(ex);
            }
        });
    }

    private Runnable getOnJoinedRunnable() {
        if (mOnJoinedRunnable == null) {
            mOnJoinedRunnable = new Runnable() {
                @Override
                public void run() {
                    mListener.onJoinedChannel();
                }
            };
        }

        return mOnJoinedRunnable;
    }

    private Runnable getOnChannelClosedRunnable() {
        if (mOnChannelClosedRunnable == null) {
            mOnChannelClosedRunnable = new Runnable() {
                @Override
                public void run() {
                    mListener.onChannelClosed();
                }
            };
        }

        return mOnChannelClosedRunnable;
    }

    /**
     * Every method here except onSocketConnectionError is always called on the main looper.
     */
    public interface WebSocketClientListener {

        void onJoinedChannel();

        void onChannelClosed();

        /**
         * This is reached directly from the constructor and from the socket's error callback, and
         * it is posted to the main looper by onConnectionError for join errors, timeouts and
         * connect failures.
         */
        void onSocketConnectionError(IOException ex);

        void onNetworkError(Envelope envelope);

        void onMessageReceived(ChatMessage message);

        /**
         * This carries no argument; the unparsable payload is only logged.
         */
        void onMessageParsingError();
    }
}
