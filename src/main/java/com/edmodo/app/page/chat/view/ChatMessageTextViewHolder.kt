/*
 * Binds a chat message's text into the bubble, which must be an EdmojiTextView. For TYPE_TEXT it
 * turns matched web URLs into core_blue links whose taps go to DeepLinkUtil. For embed and unknown
 * types it shows a bold italic placeholder string. Any other type is logged as an
 * IllegalStateException, and the view keeps its old content.
 */
package com.edmodo.app.page.chat.view

import android.graphics.Typeface
import android.util.Patterns
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.chat.ChatMessage
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule

/**
 * ViewHolder that shows user created text in a bubble.
 */
class ChatMessageTextViewHolder(view: View, listener: ChatMessageBaseViewHolder.ChatMessageBaseViewHolderListener) : ChatMessageBaseViewHolder(view, listener) {

    override fun setMessageContent(chatMessage: ChatMessage, creatorType: Int) {
        val bubbleView = mChatBubbleView as EdmojiTextView

        when (chatMessage.type) {
            // Plain text message: links are made clickable
            ChatMessage.TYPE_TEXT -> {
                // The typeface is reset because a recycled holder may still be bold italic from
                // the placeholder branch.
                bubbleView.setTypeface(null, Typeface.NORMAL)
                // Patterns.WEB_URL picks out the candidate links and colors them core_blue. The
                // tap callback receives the matched text.
                bubbleView.text = LinkUtil.linkifyString(chatMessage.text, object : LinkifiedRule(Patterns.WEB_URL, R.color.core_blue, false, true, object: LinkifiedRule.OnTextClickClickListener {
                    override fun onTextClick(view: View?, text: String?) {
                        val context = itemView.context
                        // If the item's context is not a FragmentActivity, the tap does nothing.
                        if (context is FragmentActivity) {
                            DeepLinkUtil.handleLink(context, text)
                        }
                    }
                }) {
                    // A match is accepted only when LinkUtil.isIgnoreLink returns false for it.
                    override fun accept(text: String) = !LinkUtil.isIgnoreLink(text)
                })
            }
            ChatMessage.TYPE_EMBED, ChatMessage.TYPE_UNKNOWN -> {
                bubbleView.setTypeface(null, Typeface.BOLD_ITALIC)
                bubbleView.text = bubbleView.context.getString(R.string.unhandled_message_type)
            }
            else -> {
                // Only logs; the text and typeface stay as they were from the previous bind.
                ExceptionLogUtil.log(IllegalStateException(
                        "Message of type (${chatMessage.type}) passed to ChatMessageTextViewHolder."))
            }
        }
    }

    companion object {
        val LAYOUT_ID_ME    = R.layout.chat_bubble_me_text
        val LAYOUT_ID_THEM  = R.layout.chat_bubble_them_text
    }
}
