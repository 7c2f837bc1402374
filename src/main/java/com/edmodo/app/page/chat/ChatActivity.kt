/*
 * Hosts a chat screen whose single fragment is a ChatFragment, built from either a full chat room
 * or only its id, plus an optional message to send. On first launch the starting values come from
 * the intent extras, and after recreation they come from the saved bundle; the same three keys are
 * written back on save. While the activity is resumed, its room id is published in a companion
 * field. The start helper creates a room on the server for a list of users and then opens it,
 * showing a toast if the network call fails.
 */
package com.edmodo.app.page.chat

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.chat.ChatRoom
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * Chat Room Activity
 */
class ChatActivity :
    BaseSingleFragmentActivity(),
    ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    /**
     * Stays 0 when neither the saved bundle nor the intent holds an id, because getLong defaults
     * to 0.
     */
    private var mRoomId: Long = 0

    private var mChatRoom: ChatRoom? = null

    /**
     * Message that must be sent to a chat room
     */
    private var mMessageToBeSent: String? = null


    override fun onResume() {
        super.onResume()

        // The id is published only between onResume and onPause, and onPause resets it to
        // ROOM_ID_NONE.
        staticChatRoomId = mRoomId
    }

    override fun onPause() {
        staticChatRoomId = ROOM_ID_NONE
        super.onPause()
    }

    /**
     * The full room object is preferred, and the id is the fallback, for example when the intent
     * came from createIntent(roomId).
     */
    override fun createMainContentFragment(): Fragment {
        val chatRoom: ChatRoom? = mChatRoom
        return if (chatRoom == null) {
            ChatFragment.newInstance(mRoomId, mMessageToBeSent)
        } else {
            ChatFragment.newInstance(chatRoom, mMessageToBeSent)
        }
    }

    /**
     * Handle the option selected from the bottom sheet fragment
     */
    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        (mainContentFragment as? ChatFragment)?.onAddItemClick(option)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state takes precedence over intent extras, so a recreated activity keeps its own
        // values. The fields are set before super.onCreate, so they are ready if the fragment is
        // created during that call.
        val bundle = savedInstanceState ?: intent?.extras
        bundle?.let {
            mRoomId = bundle.getLong(EXTRA_CHAT_ROOM_ID)
            mChatRoom = bundle.getParcelable(EXTRA_CHAT_ROOM)
            mMessageToBeSent = bundle.getString(EXTRA_CHAT_MESSAGE_TO_BE_SENT)
        }
        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)
    }

    /**
     * These are the same keys onCreate reads, so the room and the pending message survive
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong(EXTRA_CHAT_ROOM_ID, mRoomId)
        outState.putParcelable(EXTRA_CHAT_ROOM, mChatRoom)
        outState.putString(EXTRA_CHAT_MESSAGE_TO_BE_SENT, mMessageToBeSent)
        super.onSaveInstanceState(outState)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        outState.putLong(EXTRA_CHAT_ROOM_ID, mRoomId)
        outState.putParcelable(EXTRA_CHAT_ROOM, mChatRoom)
        outState.putString(EXTRA_CHAT_MESSAGE_TO_BE_SENT, mMessageToBeSent)
        super.onSaveInstanceState(outState, outPersistentState)
    }

    companion object {
        const val ROOM_ID_NONE: Long = -1
        const val EXTRA_CHAT_ROOM: String = "chat_room"
        const val EXTRA_CHAT_ROOM_ID: String = "chat_room_id"
        const val EXTRA_CHAT_MESSAGE_TO_BE_SENT: String = "chat_message_to_be_sent"

        /**
         * Only onResume and onPause change this value.
         */
        var staticChatRoomId: Long = ROOM_ID_NONE
            private set

        /**
         * Create Intent
         *
         * @param chatRoom        A chat room
         * @param messageToBeSent Message to be sent after starting activity
         */
        fun createIntent(chatRoom: ChatRoom?, messageToBeSent: String? = null): Intent {
            val intent = Intent(Edmodo.getInstance(), ChatActivity::class.java)
            if (chatRoom != null) {
                intent.putExtra(EXTRA_CHAT_ROOM, chatRoom)
                intent.putExtra(EXTRA_CHAT_ROOM_ID, chatRoom.id)
            }
            // With a null chatRoom, the intent carries only the message, so mRoomId reads as 0 and
            // the fragment is built with newInstance(0, message).
            intent.putExtra(EXTRA_CHAT_MESSAGE_TO_BE_SENT, messageToBeSent)
            return intent
        }

        /**
         * Create Intent
         *
         * @param roomId A chat room id
         */
        fun createIntent(roomId: Long): Intent {
            val intent = Intent(Edmodo.getInstance(), ChatActivity::class.java)
            intent.putExtra(EXTRA_CHAT_ROOM_ID, roomId)
            return intent
        }

        /**
         * Start chat room by a list of chat room members
         *
         * @param userIds Ids of chat room members
         */
        fun start(
            activity: FragmentActivity,
            userIds: List<Long>?,
            messageToBeSent: String?
        ) {
            // The room is created off the main thread in withIO, and the activity is started only
            // after that call succeeds. Only NetworkError is caught, which leads to a toast.
            launchUI(activity) {
                try {
                    // Create a chat room
                    val chatRoom: ChatRoom = withIO {
                        OneAPI.service.createChatRoom(userIds)
                    }
                    val intent = createIntent(chatRoom, messageToBeSent)
                    activity.startActivity(intent)

                } catch (e: NetworkError) {
                    ToastUtil.showLong(R.string.could_not_create_chat_room)
                }
            }
        }
    }
}
