/*
 * Shows a chat in preview mode and, when no room exists yet, creates one before sending the first
 * message. A send goes through prepMessageForSending: with a known room it takes the base path,
 * otherwise createRoomAndSendMessage asks the host's ChatPreviewFragmentListener for recipient
 * ids, creates the room on the IO dispatcher, stamps the room id on the message and calls
 * sendMessage. A successful send opens ChatActivity for the room and finishes this fragment. While
 * mRoomId is not positive, the room-info and initial-message requests are skipped. This fragment
 * never connects to the chat socket.
 */
package com.edmodo.app.page.chat.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.datastructure.chat.ChatMessage
import com.edmodo.app.model.datastructure.chat.ChatRoom
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.createChatMessage
import com.edmodo.app.page.chat.ChatActivity
import com.edmodo.app.page.chat.ChatFragment
import com.edmodo.app.page.chat.view.ChatMessageBaseViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class ChatPreviewFragment : ChatFragment() {

    /**
     * Set to the host in onAttach and is the only source of recipient ids, so it stays null when
     * the host does not implement the interface.
     */
    private var mListener: ChatPreviewFragmentListener? = null

    private var canSendMessage = true

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ChatPreviewFragmentListener) {
            mListener = context
        } else {
            // The error is logged, not thrown, so the fragment still attaches, but
            // createRoomAndSendMessage will then return without sending anything.
            ExceptionLogUtil.log(IllegalStateException(
                    context.toString() + " must implement ChatPreviewFragmentListener."))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(false)

        // canSendMessage was already read from the arguments in onCreate, which runs before this.
        if (canSendMessage) {
            toggleSendMessageViewVisibility(View.VISIBLE)
        } else {
            toggleSendMessageViewVisibility(View.GONE)
        }
    }

    // =============================================================================================
    // Chat Room Info
    // =============================================================================================

    fun setChatRoom(chatRoom: ChatRoom?) {
        mChatRoom = chatRoom
        // A null room gives -1, which the mRoomId > 0 guards below treat as "no room yet".
        mRoomId = mChatRoom?.id ?: -1
        mChatRoomMemberId = -1

        // Cleared so messages from the previously shown room do not stay in the list.
        mChatAdapter.clear()

        loadMessages()
    }

    override fun requestRoomInfo() {
        // Skipped while there is no room, for example after setChatRoom(null) sets the id to -1.
        if (mRoomId > 0) {
            super.requestRoomInfo()
        }
    }

    override fun requestInitialMessages() {
        if (mRoomId > 0) {
            super.requestInitialMessages()
        }
    }

    // =============================================================================================
    // Message Sending
    // =============================================================================================

    override fun prepMessageForSending(unsentMessage: ChatMessage?, isRetry: Boolean) {
        // With no room yet, the room must be created before the message can be sent.
        if (mRoomId > 0) {
            super.prepMessageForSending(unsentMessage, isRetry)
        } else {
            createRoomAndSendMessage(unsentMessage)
        }
    }

    override fun sendMessage(unsentMessage: ChatMessage?) {
        DeviceUtil.hideVirtualKeyboard(activity)
        // A message without a room yet is sent by createRoomAndSendMessage once it has made one.
        if (unsentMessage != null && unsentMessage.chatRoomId <= 0) return

        launchUI {
            try {
                withIO { OneAPI.service.createChatMessage(unsentMessage) }
                // On success the full chat screen opens for the room and this preview closes
                // itself.
                ActivityUtil.startActivity(context, ChatActivity.createIntent(mChatRoom))

                FragmentExtension.finish(this@ChatPreviewFragment)
            } catch (e: NetworkError) {
                LogUtil.e(e) { "Unable to create message" }
                // On failure the message stays in the preview, marked failed in the adapter.
                mChatAdapter.setMessageState(unsentMessage, ChatMessageBaseViewHolder.STATE_FAILED)
            }
        }
    }

    private fun createRoomAndSendMessage(unsentMessage: ChatMessage?) {
        // Without a listener or recipient ids, it returns silently and the message is not sent.
        val recipientIds = mListener?.recipientIds ?: return

        launchUI {
            try {
                mChatRoom = withIO { OneAPI.service.createChatRoom(recipientIds) }
                mRoomId = mChatRoom?.id ?: -1
                // Stamping the id lets sendMessage's chatRoomId guard pass. If the call returns a
                // null room, the id stays -1 and sendMessage drops the message.
                unsentMessage?.chatRoomId = mRoomId

                sendMessage(unsentMessage)
            } catch (e: NetworkError) {
                ToastUtil.showLong(R.string.could_not_create_chat_room)
            }
        }
    }

    // =============================================================================================
    // Other
    // =============================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            // A missing key reads as false through the Bundle default, while missing arguments
            // leave the field at its initial true.
            canSendMessage = getBoolean(KEY_CAN_SEND_MESSAGE)
        }
    }

    override fun onMessageClicked(chatMessage: ChatMessage?) {}

    override fun shouldConnectToSocket() = false

    // =============================================================================================
    // Interfaces
    // =============================================================================================

    interface ChatPreviewFragmentListener {
        val recipientIds: List<Long>?
    }

    // =============================================================================================
    // Companion
    // =============================================================================================

    companion object {

        val TAG = ChatPreviewFragment::class.java.simpleName

        private const val KEY_CAN_SEND_MESSAGE = "can_send_message"

        @JvmStatic
        fun newInstance(chatRoom: ChatRoom?, canSendMessage: Boolean): ChatPreviewFragment {
            // The can-send flag is read back in onCreate, and the room is stored under
            // "chat_room".
            return ChatPreviewFragment().applyArguments {
                putParcelable("chat_room", chatRoom)
                putBoolean(KEY_CAN_SEND_MESSAGE, canSendMessage)
            }
        }
    }
}
