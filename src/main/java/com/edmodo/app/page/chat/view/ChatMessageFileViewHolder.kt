/*
 * Shows a file attachment inside a chat bubble by handing the message's attachment to a
 * ChatResourceItemViewHolder built over the same view. It then restyles the bubble background with
 * a stroke that depends on who sent the message and a gray3 fill.
 */
package com.edmodo.app.page.chat.view

import android.graphics.drawable.GradientDrawable
import android.view.View

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.chat.ChatMessage
import com.edmodo.library.ui.util.UiUtil

/**
 * ViewHolder that shows a file attachment in a bubble.
 */
class ChatMessageFileViewHolder (view: View, listener: ChatMessageBaseViewHolder.ChatMessageBaseViewHolderListener) : ChatMessageBaseViewHolder(view, listener) {

    /**
     * Wraps this holder's whole item view, so the inner holder's tap listener opens the attachment
     * from anywhere in the bubble row.
     */
    private val mResourceItemViewHolder = ChatResourceItemViewHolder(view)

    override fun setMessageContent(chatMessage: ChatMessage, creatorType: Int) {
        mResourceItemViewHolder.setResourceItem(chatMessage.attachment)
    }

    override fun setChatBubbleBackground(bubbleType: Int, creatorType: Int) {
        super.setChatBubbleBackground(bubbleType, creatorType)

        val context = mChatBubbleView.context

        // Messages from others get a chat_bubble_them_bg stroke. Every other creator type gets
        // core_blue.
        val strokeRes =
                if (creatorType == ChatMessageBaseViewHolder.CREATOR_TYPE_THEM)
                    R.color.chat_bubble_them_bg
                else
                    R.color.core_blue
        val strokeColor = ContextCompat.getColor(context, strokeRes)

        // mutate() keeps the stroke and fill changes from spreading to other bubbles whose
        // drawables share state with this one. The cast needs the background to be a
        // GradientDrawable after the base call, or it throws ClassCastException.
        val drawable = mChatBubbleView.background.mutate() as GradientDrawable
        drawable.setStroke(UiUtil.getDimenInPixels(context, R.dimen.chat_bubble_file_stroke),
                strokeColor)
        drawable.setColor(ContextCompat.getColor(context, R.color.gray3))
    }

    companion object {
        val LAYOUT_ID_ME    = R.layout.chat_bubble_me_file
        val LAYOUT_ID_THEM  = R.layout.chat_bubble_them_file
    }
}
