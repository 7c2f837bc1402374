/*
 * Fills a text bubble, which is an EdmojiTextView, with either the message text or a placeholder
 * string. The text colour and typeface are set on every bind, so a reused holder keeps nothing
 * from the message it showed before.
 */
package com.edmodo.androidlibrary.chat.viewholders;

import android.graphics.Typeface;
import android.view.View;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.widget.EdmojiTextView;

public class ChatMessageTextViewHolder extends ChatMessageBaseViewHolder {
    public static final int LAYOUT_ID_ME = R.layout.chat_bubble_me_text;
    public static final int LAYOUT_ID_THEM = R.layout.chat_bubble_them_text;

    public ChatMessageTextViewHolder(View view, ChatMessageBaseViewHolderListener listener) {
        super(view, listener);
    }

    @Override
    protected void setMessageContent(ChatMessage message, int creatorType) {
        // Only CREATOR_TYPE_THEM gets the dark colour; ME and OBSERVEE messages get white text.
        int textColor = (creatorType == CREATOR_TYPE_THEM) ? TEXT_COLOR_DARK : TEXT_COLOR_LIGHT;

        EdmojiTextView bubbleView = (EdmojiTextView) mChatBubbleView;
        bubbleView.setTextColor(textColor);

        final int messageType = message.getType();
        switch (messageType) {
            // Text, embed and unknown are the only types accepted. Any other type reaching this holder
            // throws IllegalStateException.
            case ChatMessage.TYPE_TEXT:
                // The typeface is reset to normal because a reused holder may still carry the
                // bold-italic placeholder style.
                bubbleView.setTypeface(null, Typeface.NORMAL);
                bubbleView.setText(message.getText());
                break;
            case ChatMessage.TYPE_EMBED:
            case ChatMessage.TYPE_UNKNOWN:
                // Types shown only as a placeholder text.
                bubbleView.setTypeface(null, Typeface.BOLD_ITALIC);
                bubbleView.setText(bubbleView.getContext().getString(R.string.unhandled_message_type));
                break;
            default:
                throw new IllegalStateException(
                        "Message of type (" + messageType + ") passed to ChatMessageTextViewHolder.");
        }
    }
}
