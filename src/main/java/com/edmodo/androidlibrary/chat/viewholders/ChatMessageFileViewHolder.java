/*
 * Shows a file attachment in a chat bubble: its title, type text, and an icon that FileUtil picks
 * for the attachment. The bubble keeps the base class's shape for its position, but its background
 * is recoloured to a gray3 fill with a stroke whose colour depends on the creator.
 */
package com.edmodo.androidlibrary.chat.viewholders;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.library.ui.util.UiUtil;

public class ChatMessageFileViewHolder extends ChatMessageBaseViewHolder {
    public static final int LAYOUT_ID_ME = R.layout.chat_bubble_me_file;
    public static final int LAYOUT_ID_THEM = R.layout.chat_bubble_them_file;

    private final TextView mFileNameTextView;
    private final TextView mFileTypeTextView;
    private final ImageView mFileIconImageView;

    public ChatMessageFileViewHolder(View view, ChatMessageBaseViewHolderListener listener) {
        super(view, listener);
        // These views are looked up inside the bubble, not the whole row.
        mFileNameTextView = (TextView) mChatBubbleView.findViewById(R.id.textview_file_name);
        mFileTypeTextView = (TextView) mChatBubbleView.findViewById(R.id.textview_file_type);
        mFileIconImageView = (ImageView) mChatBubbleView.findViewById(R.id.imageview_file_icon);
    }

    @Override
    protected void setMessageContent(ChatMessage message, int creatorType) {
        // Expects every message bound here to have an attachment.
        ChatMessage.ChatMessageAttachment attachment = message.getAttachment();
        mFileNameTextView.setText(attachment.getTitle());
        mFileIconImageView.setImageDrawable(
                ContextCompat.getDrawable(
                        mFileIconImageView.getContext(),
                        FileUtil.getAttachmentDrawable(attachment, false)));
        mFileTypeTextView.setText(attachment.getFileTypeDisplayString());
    }

    @Override
    protected void setChatBubbleBackground(int bubbleType, int creatorType) {
        super.setChatBubbleBackground(bubbleType, creatorType);

        Context context = mChatBubbleView.getContext();

        int strokeColor;
        // Only CREATOR_TYPE_THEM gets the chat_bubble_them_bg stroke; ME and OBSERVEE both get
        // core_blue.
        if (creatorType == CREATOR_TYPE_THEM) {
            strokeColor = R.color.chat_bubble_them_bg;
        } else {
            strokeColor = R.color.core_blue;
        }

        // mutate() gives this view its own drawable state, so the new stroke and fill do not
        // change other bubbles loaded from the same resource. The cast expects every bubble
        // drawable to be a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) mChatBubbleView.getBackground().mutate();
        drawable.setStroke(
                UiUtil.INSTANCE.getDimenInPixels(context, R.dimen.chat_bubble_file_stroke),
                ContextCompat.getColor(context, strokeColor));
        drawable.setColor(ContextCompat.getColor(context, R.color.gray3));
    }
}
