/*
 * Renders a shared stream Message inside a chat bubble. It shows the creator's avatar, the sender
 * name and title through MessageHeaderViewHolder's static helpers, and the post's content text.
 * Binding starts from setMessageContent, which only proceeds when the attachment really is a
 * Message. The background gets a sender-dependent stroke like the file bubble, but with a white
 * fill.
 */
package com.edmodo.app.page.chat.view

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.chat.ChatMessage
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.stream.views.MessageHeaderViewHolder
import com.edmodo.app.util.Check
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.ui.util.UiUtil

/**
 * [RecyclerView.ViewHolder] which displays a shared post in a chat bubble.
 */
class ChatMessageSharedPostViewHolder (view: View, listener: ChatMessageBaseViewHolder.ChatMessageBaseViewHolderListener) : ChatMessageBaseViewHolder(view, listener) {

    /**
     * These views are looked up inside the bubble view rather than the whole item view, once per
     * holder, and are reused on every bind.
     */
    private val mAvatarImageView = mChatBubbleView.findViewById<ImageView>(R.id.imageViewAvatar)
    private val mSenderTextView = mChatBubbleView.findViewById<TextView>(R.id.textviewSenderRecipient)
    private val mSenderTitleTextView = mChatBubbleView.findViewById<TextView>(R.id.textViewSenderTitle)
    private val mContentTextView = mChatBubbleView.findViewById<TextView>(R.id.textviewContent)

    override fun setMessageContent(chatMessage: ChatMessage, creatorType: Int) {
        // The safe cast returns early when the attachment is null or not a Message, leaving the
        // views as they were last bound.
        val message = chatMessage.attachment as? Message ?: return
        setMessage(message)
    }

    /**
     * Accepts null because the header helpers below also take a nullable message.
     */
    private fun setMessage(message: Message?) {
        // Set the avatar
        message?.creator?.let { creator ->
            ImageUtil.loadUserAvatarImage(
                    itemView.context,
                    creator.smallAvatar,
                    mAvatarImageView,
                    true)
        }

        // Set the sender text
        MessageHeaderViewHolder.setSenderText(message, null, mSenderTextView, false)
        // Both helpers receive null as their second argument and fill the name and title views
        // from the message alone.
        MessageHeaderViewHolder.setSenderTitleText(message, null, mSenderTitleTextView)

        // Set the content text.
        if (!Check.isNullOrEmpty(message?.contentText)) {
            // Empty or null content clears the old text, so a recycled holder never shows the
            // previous post's body.
            mContentTextView.text = message?.contentText
        } else {
            mContentTextView.text = null
        }
    }

    /**
     * Styled the same way as the file bubble; only the fill color differs.
     */
    override fun setChatBubbleBackground(bubbleType: Int, creatorType: Int) {
        super.setChatBubbleBackground(bubbleType, creatorType)

        val context = mChatBubbleView.context

        val strokeRes =
                if (creatorType == ChatMessageBaseViewHolder.CREATOR_TYPE_THEM)
                    R.color.chat_bubble_them_bg
                else
                    R.color.core_blue
        val strokeColor = ContextCompat.getColor(context, strokeRes)

        // mutate() keeps this bubble's stroke and fill from altering other drawables that share
        // its state. A background that is not a GradientDrawable makes the cast throw.
        val drawable = mChatBubbleView.background.mutate() as GradientDrawable
        drawable.setStroke(UiUtil.getDimenInPixels(context, R.dimen.chat_bubble_file_stroke),
                strokeColor)
        // The white fill sets shared posts apart from file bubbles, which use gray3.
        drawable.setColor(ContextCompat.getColor(context, R.color.white))
    }

    companion object {
        val LAYOUT_ID_ME    = R.layout.chat_bubble_me_shared_post
        val LAYOUT_ID_THEM  = R.layout.chat_bubble_them_shared_post
    }
}
