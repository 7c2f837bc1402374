package com.edmodo.app.page.chat.view

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.chat.ChatMessage
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.ui.util.UiUtil
import java.util.Date

/**
 * Base view holder class for the various types of messages in a chat room.
 */
abstract class ChatMessageBaseViewHolder(
        view: View,
        private val mListener: ChatMessageBaseViewHolderListener)
    : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {
    interface ChatMessageBaseViewHolderListener {
        fun onMessageClicked(chatMessage: ChatMessage?)
        fun onRetrySendClicked(chatMessage: ChatMessage?)
        fun isAnyMessageSelected(): Boolean
        fun onSelectMessage(selectedMessage: ChatMessage?)
        fun onDeselectMessage(message: ChatMessage?)
    }

    @JvmField
    val mChatBubbleView: View
    private val mRootView: RelativeLayout
    private val mHighlightSection: View?
    private val mAvatarImageView: ImageView?
    private val mProgressBar: ProgressBar?
    private val mScrim: View?
    private val mFailedIndicatorTextView: TextView?
    private val mRetryButton: ImageView?
    private val mTimeStampTextView: TextView?
    private val mDateDividerTextView: TextView?
    private val mSenderNameTextView: TextView?
    private var mChatMessage: ChatMessage? = null
    private var mIsSelected = false

    override fun onClick(v: View) {
        if (mIsSelected) {
            mListener.onDeselectMessage(mChatMessage)
        } else {
            // A sent message is not currently selected.
            val viewId = v.id
            // Once any message is selected, a click on any part of this row adds it to the
            // selection, including clicks on the root, bubble and retry button. The bubble and
            // retry actions only run when nothing is selected.
            if (mListener.isAnyMessageSelected()) {
                // There is at least one message currently selected. Any click on this message now selects
                // it.
                mListener.onSelectMessage(mChatMessage)
            } else if (viewId == VIEW_ID_CHAT_BUBBLE) {
                // No messages are selected. A click on this message should show the message detail screen.
                mListener.onMessageClicked(mChatMessage)
            } else if (viewId == VIEW_ID_RETRY_SENDING) {
                // No messages are selected. A click on this unsent message should re-attempt to send
                // the message.
                if (mChatMessage != null && mChatMessage!!.isUnsentMessage) {
                    mListener.onRetrySendClicked(mChatMessage)
                }
            }
        }
    }

    override fun onLongClick(view: View): Boolean {
        var result = false
        // A long click on an already-selected message returns false so the event is not consumed;
        // deselection happens through a normal click instead.
        if (!mIsSelected) {
            // A sent message is not currently selected. Selecting it.
            mListener.onSelectMessage(mChatMessage)
            result = true
        }
        return result
    }

    fun setChatMessage(
            chatMessage: ChatMessage,
            bubbleType: Int,
            creatorType: Int,
            messageState: Int,
            isSelected: Boolean,
            shouldShowDateStamp: Boolean) {
        // Listeners are set on every bind, and mIsSelected is stored before configuring, because
        // the highlight and the click handling both read it.
        mRootView.setOnClickListener(this)
        mChatBubbleView.setOnClickListener(this)
        mRetryButton?.setOnClickListener(this)
        mChatBubbleView.setOnLongClickListener(this)
        mChatMessage = chatMessage
        mIsSelected = isSelected
        configureChatMessageView(bubbleType, creatorType, messageState, chatMessage, shouldShowDateStamp)
        setMessageContent(chatMessage, creatorType)
    }

    /**
     * An unknown bubble or creator type is logged instead of thrown, and yields 0; in that case
     * the existing background, possibly from a recycled bind, is kept.
     */
    protected open fun setChatBubbleBackground(bubbleLocation: Int, creatorType: Int) {
        val bubbleDrawableId = when (bubbleLocation) {
            BUBBLE_TYPE_SOLO -> when (creatorType) {
                CREATOR_TYPE_ME -> R.drawable.chat_bubble_me_solo
                CREATOR_TYPE_THEM -> R.drawable.chat_bubble_them_solo
                CREATOR_TYPE_OBSERVEE -> R.drawable.chat_bubble_observee_solo
                else -> {
                    val exception = IllegalArgumentException("Unexpected creatorType: $creatorType")
                    ExceptionLogUtil.log(exception)
                    0
                }
            }
            BUBBLE_TYPE_TOP -> when (creatorType) {
                CREATOR_TYPE_ME -> R.drawable.chat_bubble_me_top
                CREATOR_TYPE_THEM -> R.drawable.chat_bubble_them_top
                CREATOR_TYPE_OBSERVEE -> R.drawable.chat_bubble_observee_top
                else -> {
                    val exception = IllegalArgumentException("Unexpected creatorType: $creatorType")
                    ExceptionLogUtil.log(exception)
                    0
                }
            }
            BUBBLE_TYPE_BOTTOM -> when (creatorType) {
                CREATOR_TYPE_ME -> R.drawable.chat_bubble_me_bottom
                CREATOR_TYPE_THEM -> R.drawable.chat_bubble_them_bottom
                CREATOR_TYPE_OBSERVEE -> R.drawable.chat_bubble_observee_bottom
                else -> {
                    val exception = IllegalArgumentException("Unexpected creatorType: $creatorType")
                    ExceptionLogUtil.log(exception)
                    0
                }
            }
            BUBBLE_TYPE_SANDWICHED -> when (creatorType) {
                CREATOR_TYPE_ME -> R.drawable.chat_bubble_me_sandwiched
                CREATOR_TYPE_THEM -> R.drawable.chat_bubble_them_sandwiched
                CREATOR_TYPE_OBSERVEE -> R.drawable.chat_bubble_observee_sandwiched
                else -> {
                    val exception = IllegalArgumentException("Unexpected creatorType: $creatorType")
                    ExceptionLogUtil.log(exception)
                    0
                }
            }
            else -> {
                val exception = IllegalArgumentException("Unexpected bubbleType: $bubbleLocation")
                ExceptionLogUtil.log(exception)
                0
            }

        }
        // 0 marks the unmapped case from the branches above, so no resource lookup is attempted
        // with it.
        if (bubbleDrawableId != 0) {
            mChatBubbleView.setBackgroundResource(bubbleDrawableId)
        }
    }

    /**
     * Any unknown bubble type falls back to the top scrim rather than failing.
     */
    protected open fun getScrimDrawableForBubbleType(bubbleLocation: Int): Int {
        val scrimDrawable: Int
        scrimDrawable = when (bubbleLocation) {
            BUBBLE_TYPE_SOLO -> R.drawable.chat_bubble_scrim_solo
            BUBBLE_TYPE_TOP -> R.drawable.chat_bubble_scrim_top
            BUBBLE_TYPE_BOTTOM -> R.drawable.chat_bubble_scrim_bottom
            BUBBLE_TYPE_SANDWICHED -> R.drawable.chat_bubble_scrim_sandwiched
            else -> R.drawable.chat_bubble_scrim_top
        }
        return scrimDrawable
    }

    protected abstract fun setMessageContent(chatMessage: ChatMessage, creatorType: Int)
    private fun configureChatMessageView(
            bubbleLocation: Int,
            creatorType: Int,
            messageState: Int,
            chatMessage: ChatMessage,
            shouldShowDateStamp: Boolean) {
        // Set vertical margins around the chat bubble to create the visual grouping.
        setRootViewVerticalMargins(bubbleLocation, messageState)

        // Set the appropriate background drawable for the chat bubble.
        setChatBubbleBackground(bubbleLocation, creatorType)

        // Show the profile image if this is the bottom of a user-to-user message grouping.
        loadAvatar(bubbleLocation, creatorType, chatMessage.creatorAvatarUrl)

        // Set/hide the various status indicators based on the type of message.
        applyMessageState(messageState, bubbleLocation, creatorType)

        // Show the highlight section if selected.
        mHighlightSection?.visibility = if (mIsSelected) View.VISIBLE else View.GONE

        // Show the sender name header if this is a top or solo message from someone else.
        configureSenderNameTextView(bubbleLocation, creatorType)

        // Configure the date stamp text view.
        configureDateStampView(shouldShowDateStamp, chatMessage.createdAt)

        // Set the timestamp text.
        mTimeStampTextView?.text = DateUtil.getSimpleTimeStamp(mChatMessage?.createdAt)
    }

    /**
     * A bubble type outside the four known constants leaves the margins as they were, which may be
     * a recycled holder's old values.
     */
    private fun setRootViewVerticalMargins(bubbleType: Int, messageState: Int) {
        val context = mRootView.context
        val params = mRootView.layoutParams
                as RecyclerView.LayoutParams
        // Translate 8dp to pixels and set the new margins.
        val verticalSpacingForSandwichedMessages = UiUtil.getDimenInPixels(context, R.dimen.guide_spacing_8)
        val verticalSpacingForGroupedMessages = UiUtil.getDimenInPixels(context, R.dimen.recycler_view_item_decoration_spacing)
        // Failed messages keep the full 8dp spacing below them so the failed indicator is not
        // crowded; sent and pending messages in a group use the smaller item-decoration spacing.
        val verticalSpacingForUnsentMessages = if (messageState == STATE_FAILED) verticalSpacingForSandwichedMessages else verticalSpacingForGroupedMessages
        when (bubbleType) {
            BUBBLE_TYPE_SOLO -> {
                // A message in its own bubble will have the default spacing on all sides.
                params.setMargins(
                        params.leftMargin,
                        verticalSpacingForSandwichedMessages,
                        params.rightMargin,
                        verticalSpacingForSandwichedMessages)
                mRootView.layoutParams = params
            }
            BUBBLE_TYPE_TOP -> {
                // A message at the top of a chat grouping will have the default spacing on the top. The
                // bottom spacing is the default one if the message failed to send, otherwise small.
                params.setMargins(
                        params.leftMargin,
                        verticalSpacingForSandwichedMessages,
                        params.rightMargin,
                        verticalSpacingForUnsentMessages)
                mRootView.layoutParams = params
            }
            BUBBLE_TYPE_BOTTOM -> {
                // A message at the bottom of a chat grouping will have a small amount of spacing on the
                // top and the default spacing on the bottom.
                params.setMargins(
                        params.leftMargin,
                        verticalSpacingForGroupedMessages,
                        params.rightMargin,
                        verticalSpacingForSandwichedMessages)
                mRootView.layoutParams = params
            }
            BUBBLE_TYPE_SANDWICHED -> {
                // A message between the top and bottom of a chat grouping will have a small amount of
                // spacing on the top and bottom.
                params.setMargins(
                        params.leftMargin,
                        verticalSpacingForGroupedMessages,
                        params.rightMargin,
                        verticalSpacingForUnsentMessages)
                mRootView.layoutParams = params
            }
        }
    }

    private fun loadAvatar(bubbleType: Int, creatorType: Int, userAvatarUrl: String?) {
        // Messages from the local user never touch the avatar view. Top and sandwiched bubbles use
        // INVISIBLE rather than GONE, so the bubble keeps the same horizontal offset as the bottom
        // bubble that shows the avatar.
        if (creatorType != CREATOR_TYPE_ME) {
            if (mAvatarImageView != null) {
                if (bubbleType == BUBBLE_TYPE_SOLO || bubbleType == BUBBLE_TYPE_BOTTOM) {
                    mAvatarImageView.visibility = View.VISIBLE
                    ImageUtil.loadUserAvatarImage(mAvatarImageView.context, userAvatarUrl, mAvatarImageView, true)
                } else {
                    mAvatarImageView.visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun applyMessageState(messageState: Int, bubbleType: Int, creatorType: Int) {
        // Returning early leaves the indicator views untouched, so for other creators they keep
        // whatever visibility the layout or a prior bind gave them.
        if (creatorType != CREATOR_TYPE_ME) {
            // The message is not from the local user. Display it as a sent observee or them message.
            return
        }
        // The message is from the local user. Configure the visual state of the message based on its
        // current state.
        hideUnsentStateIndicators()
        when (messageState) {
            STATE_SENT -> {
                // State when user-initiated message has successfully been sent.
                setStandardChatBubbleAlignmentParams()

                // Show timestamp if this is a solo or the bottom of a group.
                if (bubbleType == BUBBLE_TYPE_BOTTOM || bubbleType == BUBBLE_TYPE_SOLO) {
                    mTimeStampTextView?.visibility = View.VISIBLE
                }
            }
            STATE_PENDING -> {
                // State when user-initiated message is still in the process of sending.

                // Show timestamp if this is a solo or the bottom of a group.
                if (bubbleType == BUBBLE_TYPE_BOTTOM || bubbleType == BUBBLE_TYPE_SOLO) {
                    mTimeStampTextView?.visibility = View.VISIBLE
                }
                // The scrim drawable is matched to the bubble shape so it covers the same rounded
                // corners as the bubble.
                mScrim?.setBackgroundResource(getScrimDrawableForBubbleType(bubbleType))
                mScrim?.visibility = View.VISIBLE
                mProgressBar?.visibility = View.VISIBLE
                setStandardChatBubbleAlignmentParams()
            }
            STATE_FAILED -> {
                // State when user-initiated message fails to send.
                mScrim?.setBackgroundResource(getScrimDrawableForBubbleType(bubbleType))
                mScrim?.visibility = View.VISIBLE
                mRetryButton?.visibility = View.VISIBLE
                mFailedIndicatorTextView?.visibility = View.VISIBLE
                // Failed messages do not show the timestamp, since it stays hidden from
                // hideUnsentStateIndicators.
                setFailedChatBubbleAlignmentParams()
            }
        }
    }

    private fun hideUnsentStateIndicators() {
        mScrim?.visibility = View.GONE
        mProgressBar?.visibility = View.GONE
        mFailedIndicatorTextView?.visibility = View.GONE
        mRetryButton?.visibility = View.GONE
        mTimeStampTextView?.visibility = View.GONE
    }

    /**
     * This alignment rule persists on recycled holders, so every non-failed state of the local
     * user's messages must reapply it.
     */
    private fun setStandardChatBubbleAlignmentParams() {
        if (mChatBubbleView.layoutParams is RelativeLayout.LayoutParams) {
            val chatBubbleParams = mChatBubbleView.layoutParams as RelativeLayout.LayoutParams
            chatBubbleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            mChatBubbleView.layoutParams = chatBubbleParams
        }
    }

    private fun setFailedChatBubbleAlignmentParams() {
        if (mChatBubbleView.layoutParams is RelativeLayout.LayoutParams) {
            val chatBubbleParams = mChatBubbleView.layoutParams as RelativeLayout.LayoutParams
            // Passing 0 removes the right-alignment rule that setStandardChatBubbleAlignmentParams
            // adds. Without this, both rules would apply and the bubble would not sit to the left
            // of the retry button.
            chatBubbleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
            chatBubbleParams.addRule(RelativeLayout.LEFT_OF, R.id.imageviewRetry)
            mChatBubbleView.layoutParams = chatBubbleParams
        }
    }

    private fun configureSenderNameTextView(bubbleType: Int, messageCreatorType: Int) {
        val creator = mChatMessage?.creator
        // The name header is shown only for top or solo bubbles from another creator that has a
        // creator set; in every other case it is hidden so recycled holders do not keep an old
        // name.
        if ((bubbleType == BUBBLE_TYPE_TOP || bubbleType == BUBBLE_TYPE_SOLO) && messageCreatorType != CREATOR_TYPE_ME && creator != null) {
            mSenderNameTextView?.text = Edmodo.getStringById(
                    R.string.x_parenthesis_y,
                    creator.formalName,
                    User.getUserTypeLocalizedString(creator.userType))
            mSenderNameTextView?.visibility = View.VISIBLE
        } else {
            mSenderNameTextView?.visibility = View.GONE
        }
    }

    private fun configureDateStampView(shouldShowDateStamp: Boolean, createdAt: Date?) {
        if (shouldShowDateStamp) {
            mDateDividerTextView?.text = DateUtil.getFullUsDateString(createdAt)
            mDateDividerTextView?.visibility = View.VISIBLE
        } else {
            mDateDividerTextView?.visibility = View.GONE
        }
    }

    /**
     * Bubble, creator and state constants use separate number ranges (10x, 20x, 30x) so values
     * from one group are not mistaken for another.
     */
    companion object {
        const val CREATOR_TYPE_ME = 201
        const val BUBBLE_TYPE_TOP = 102
        const val BUBBLE_TYPE_BOTTOM = 103
        const val STATE_FAILED = 302
        const val STATE_PENDING = 301
        const val BUBBLE_TYPE_SANDWICHED = 104
        const val CREATOR_TYPE_THEM = 202
        const val CREATOR_TYPE_OBSERVEE = 203
        const val BUBBLE_TYPE_SOLO = 101
        private val VIEW_ID_CHAT_BUBBLE = R.id.chatBubble
        private val VIEW_ID_RETRY_SENDING = R.id.imageviewRetry

        const val STATE_SENT = 300
    }

    /**
     * Views other than the chat bubble and root are nullable so that subclass layouts may leave
     * them out; every use goes through a safe call.
     */
    init {
        mChatBubbleView = view.findViewById(R.id.chatBubble)
        mRootView = view.findViewById(R.id.chatMessageRoot)
        mHighlightSection = view.findViewById(R.id.highlightSection)
        mAvatarImageView = view.findViewById(R.id.imageviewAvatar)
        mProgressBar = view.findViewById(R.id.progressbar)
        mScrim = view.findViewById(R.id.scrim)
        mFailedIndicatorTextView = view.findViewById(R.id.textviewMessageFailed)
        mRetryButton = view.findViewById(R.id.imageviewRetry)
        mTimeStampTextView = view.findViewById(R.id.textviewTimestamp)
        mDateDividerTextView = view.findViewById(R.id.textviewDateDivider)
        mSenderNameTextView = view.findViewById(R.id.textviewName)
    }
}
