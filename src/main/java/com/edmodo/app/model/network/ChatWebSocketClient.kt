/*
 * Joins one user's chat channel and reports results to a listener, posting each listener call to
 * the main looper. The constructor creates the socket, passes false to reconectOnFailure and sends
 * socket errors into the shared error path. joinUserChannel connects, joins the user's channel and
 * starts a timer that only the channel's ok or error reply cancels. Every failure goes through
 * onConnectionError, which closes the socket in the background and then notifies the listener.
 */
package com.edmodo.app.model.network

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import com.edmodo.app.model.datastructure.chat.ChatMessage
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.util.JsonUtil
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject
import org.phoenixframework.channels.ChannelEvent
import org.phoenixframework.channels.Envelope
import org.phoenixframework.channels.Socket

/**
 * Client for the chat web socket server, built on Phoenix channels.
 */
internal class ChatWebSocketClient(socketAddress: String?, private val mUserId: Long, private val mListener: WebSocketClientListener) {
    private var mSocket: Socket? = null

    interface WebSocketClientListener {

        fun onMessageReceived(message: ChatMessage)

        fun onChannelClosed()

        fun onNetworkError(envelope: Envelope)

        fun onMessageParsingError()

        fun onJoinedChannel()

        fun onSocketConnectionError(exception: IOException)

    }

    /**
     * A Handler built with no arguments uses the looper of the constructing thread, so this class
     * must be created on a thread that has one, and the timeout runs there.
     */
    private val mJoinRoomTimeOutHandler = Handler()
    private val mMainLooperHandler = Handler(Looper.getMainLooper())

    private val onJoinedRunnable by lazy { Runnable { mListener.onJoinedChannel() } }

    private val onChannelClosedRunnable by lazy { Runnable { mListener.onChannelClosed() } }

    /**
     * Runs only if neither the ok nor the error reply arrives within JOIN_ROOM_TIME_OUT. The
     * listener then gets an IOException carrying this message.
     */
    private val mJoinRoomTimeOutRunnable = Runnable {
        closeSocket()
        LogUtil.e { "$WEB_SOCKET_TAG Join channel error: timed-out before receiving \"OK\" event." }
        onConnectionError("$WEB_SOCKET_TAG Join channel error: timed-out before receiving \"OK\" event.")
    }

    init {
        try {
            mSocket = Socket(socketAddress)
            mSocket?.reconectOnFailure(false)
            mSocket?.onError({ reason -> onConnectionError(IOException(reason)) })
        } catch (ex: IOException) {
            LogUtil.e(ex, { "Couldn't open socket." })
            onConnectionError(ex)
        }

    }

    fun closeSocket() {
        // The timer is cancelled first so that a deliberate close is never followed by a timeout
        // error. The disconnect then runs on an AsyncTask background thread rather than on the
        // caller's thread.
        cancelJoinRoomTimeout()
        AsyncTask.execute {
            try {
                if (mSocket != null && mSocket!!.isConnected) {
                    mSocket?.removeAllChannels()
                    mSocket?.disconnect()
                }
            } catch (e: IllegalStateException) {
                ExceptionLogUtil.log(e)
            } catch (e: IOException) {
                ExceptionLogUtil.log(e)
            }
        }
    }

    fun joinUserChannel() {
        try {
            if (mSocket != null && !mSocket!!.isConnected) {
                mSocket?.connect()
            }
            mSocket?.removeAllChannels()
            val channel = mSocket?.chan(USER_CHANNEL_NAME_PREFIX + mUserId, null)
            // The timer is started before join so that it covers the whole handshake. If mSocket
            // is null, the chain below does nothing and only the timer reports the failure, five
            // seconds later.
            startJoinRoomTimeOut()
            channel?.join()
                    ?.receive(ERROR_CONNECTION_STATUS, { envelope ->
                        cancelJoinRoomTimeout()
                        val msg = "$WEB_SOCKET_TAG Join channel error: $envelope"
                        LogUtil.e { msg }
                        onConnectionError(msg)
                    })?.receive(OK_CONNECTION_STATUS, {
                        cancelJoinRoomTimeout()
                        mMainLooperHandler.post(onJoinedRunnable)
                    })
            channel ?.on(ChannelEvent.CLOSE.phxEvent,     { mMainLooperHandler.post(onChannelClosedRunnable)  })
                    ?.on(ChannelEvent.ERROR.phxEvent,     { envelope -> mMainLooperHandler.post { mListener.onNetworkError(envelope)  } })
                    ?.on(NEW_MESSAGE_EVENT, { envelope ->
                        val strMessage = envelope.payload.toString()
                        try {
                            // The payload is expected to look like {"message": "<chat JSON>"},
                            // with the inner string parsed into a ChatMessage. A null parse result
                            // is thrown as JSONException, so it reaches the same parsing-error
                            // callback.
                            val message = JSONObject(strMessage).getString("message")
                            val chatMessage = JsonUtil.fromJson(message, ChatMessage::class.java)
                                ?: throw JSONException("Not a chat message: $message")
                            mMainLooperHandler.post { mListener.onMessageReceived(chatMessage) }
                        } catch (e: JSONException) {
                            LogUtil.e(e, { "Could not parse message: $strMessage" })
                            // Like the other callbacks this one is posted to the main looper.
                            mMainLooperHandler.post { mListener.onMessageParsingError() }
                        }
                    })
        } catch (ex: IOException) {
            LogUtil.e(ex, { "Couldn't open socket." })
            onConnectionError(ex)
        }

    }

    private fun startJoinRoomTimeOut() {
        mJoinRoomTimeOutHandler.postDelayed(mJoinRoomTimeOutRunnable, JOIN_ROOM_TIME_OUT)
    }

    private fun cancelJoinRoomTimeout() {
        mJoinRoomTimeOutHandler.removeCallbacks(mJoinRoomTimeOutRunnable)
    }

    private fun onConnectionError(message: String) {
        onConnectionError(IOException(message))
    }

    /**
     * Each error path ends here: the socket is closed and the timer cancelled before the listener
     * is told on the main looper.
     */
    private fun onConnectionError(exception: IOException) {
        closeSocket()
        mMainLooperHandler.post { mListener.onSocketConnectionError(exception) }
    }

    companion object {

        private val USER_CHANNEL_NAME_PREFIX = "user_chat:"
        private val WEB_SOCKET_TAG = "WEB-SOCKET::"
        private val OK_CONNECTION_STATUS = "ok"
        private val ERROR_CONNECTION_STATUS = "error"
        private val NEW_MESSAGE_EVENT = "chat:new_message"
        /**
         * Equals 5000 ms.
         */
        private val JOIN_ROOM_TIME_OUT = TimeUnit.SECONDS.toMillis(5)
    }

}
