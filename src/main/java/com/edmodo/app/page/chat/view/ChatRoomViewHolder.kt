package com.edmodo.app.page.chat.view

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.chat.ChatRoom
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.profile.helper.StackedAvatarsLayoutManager
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.library.core.kotlin.setOnClickListener

/**
 * Binds one ChatRoom row. mCurrentUserId is only handed to the avatar stack.
 */
class ChatRoomViewHolder(view: View, private val mCurrentUserId: Long, private val mListener: ChatRoomViewHolderListener) : RecyclerView.ViewHolder(view) {
    private val mStackedAvatarsLayoutManager: StackedAvatarsLayoutManager
    private val mTitleTextView: TextView
    private val mTimestampTextView: TextView
    private val mMessageTextView: EdmojiTextView
    private val mImageViewLockIcon: ImageView
    private val mUnreadIndicator: View

    private var mChatRoom: ChatRoom? = null

    init {
        mStackedAvatarsLayoutManager = StackedAvatarsLayoutManager(view.findViewById(StackedAvatarsLayoutManager.CONTAINER_VIEW_ID))
        mTitleTextView = view.findViewById(R.id.textviewTitle)
        mTimestampTextView = view.findViewById(R.id.textviewTimestamp)
        mMessageTextView = view.findViewById(R.id.textviewMessage)
        mImageViewLockIcon = view.findViewById(R.id.imageviewReadOnlyIcon)
        mUnreadIndicator = view.findViewById(R.id.unreadIndicator)

        // A tap before setChatRoom has run passes null to the listener.
        view.setOnClickListener(1000L) {
            // Debounced so that a double tap doesn't select the chat room twice.
            mListener.onSelectChatRoom(mChatRoom)
        }
    }

    fun isCharRoomVisible() : Boolean {
        // With no room bound this returns false, so the swipe label reads "unhide".
        val chatRoom = mChatRoom ?: return false
        return chatRoom.isVisible
    }

    fun setChatRoom(chatRoom: ChatRoom) {
        mChatRoom = chatRoom

        mTitleTextView.setText(chatRoom.title)

        val recentMessages = chatRoom.recentMessages
        // Only recentMessages[0] is shown. With a null or empty list, the timestamp and message
        // views keep whatever text they already had.
        if (recentMessages != null && recentMessages.isNotEmpty()) {
            val message = recentMessages[0]
            mTimestampTextView.setText(DateUtil.getSimpleDateTimeStamp(message?.createdAt))

            val messageType = message?.type
            val messageContext = mMessageTextView.getContext()

            when (messageType) {
                0 -> mMessageTextView.text = message?.text
                1 -> mMessageTextView.text = messageContext.getString(R.string.attachment_image)
                2 -> mMessageTextView.text = messageContext.getString(R.string.attachment_file)
                4 -> mMessageTextView.text = messageContext.getString(R.string.attachment_embed)
                3 -> mMessageTextView.text = messageContext.getString(R.string.attachment_link)
                6 -> mMessageTextView.setText(R.string.attachment_shared_post)
                5 -> mMessageTextView.text = messageContext.getString(R.string.unhandled_message_type)
                else -> ExceptionLogUtil.log(IllegalArgumentException("Unsupported chat message type: $messageType"))
            }
        }

        // This runs after the preview is set, so the archived notice always replaces the last
        // message text.
        if (chatRoom.isArchived) {
            mMessageTextView.setText(R.string.conversation_is_archived)
        }

        if (chatRoom.isReadOnly || chatRoom.isArchived) {
            mImageViewLockIcon.visibility = View.VISIBLE
        } else {
            mImageViewLockIcon.visibility = View.GONE
        }

        // Both helpers read mChatRoom, so they must run after it is assigned above.
        setChatRoomImage()
        setReadUnreadState()
    }

    private fun setChatRoomImage() {
        val avatarUsers = ArrayList<User>()

        val members = mChatRoom?.members
        if (members != null) {
            for (member in members) {
                // Null members and members without a user are skipped and get no avatar.
                if (member?.user != null) {
                    avatarUsers.add(member.user)
                }
            }
        }

        mStackedAvatarsLayoutManager.setAvatars(avatarUsers, mCurrentUserId)
    }

    private fun setReadUnreadState() {
        val context = mTitleTextView.getContext()

        // With no room bound the count is 0, so the row uses the read style.
        val messageCount = mChatRoom?.getUnreadMessageCount() ?: 0
        if (messageCount > 0) {
            mTitleTextView.setTypeface(null, Typeface.BOLD)
            mTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.unread_chatroom))

            mMessageTextView.setTypeface(null, Typeface.BOLD)
            mMessageTextView.setTextColor(ContextCompat.getColor(context, R.color.unread_chatroom))

            mTimestampTextView.setTypeface(null, Typeface.BOLD)
            mTimestampTextView.setTextColor(ContextCompat.getColor(context, R.color.unread_chatroom))

            mUnreadIndicator.visibility = View.VISIBLE
        } else {
            mTitleTextView.setTypeface(null, Typeface.NORMAL)
            mTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.black))

            mMessageTextView.setTypeface(null, Typeface.NORMAL)
            mMessageTextView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text))

            mTimestampTextView.setTypeface(null, Typeface.NORMAL)
            mTimestampTextView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text))

            // INVISIBLE rather than GONE keeps the indicator's space, so read and unread rows lay
            // out the same.
            mUnreadIndicator.visibility = View.INVISIBLE
        }
    }

    interface ChatRoomViewHolderListener {
        fun onSelectChatRoom(chatRoom: ChatRoom?)
    }

    companion object {
        val LAYOUT_ID = R.layout.chat_room_list_item
    }
}
