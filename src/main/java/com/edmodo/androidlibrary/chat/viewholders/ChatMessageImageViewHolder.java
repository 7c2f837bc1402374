/*
 * Shows an image attachment's thumbnail as the bubble itself, a RoundedImageView whose corner
 * radius comes from chat_bubble_corner_radius. It drops the position-shaped backgrounds, and every
 * bubble position uses the solo scrim shape.
 */
package com.edmodo.androidlibrary.chat.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.util.ImageUtil;
import com.github.siyamed.shapeimageview.RoundedImageView;

public class ChatMessageImageViewHolder extends ChatMessageBaseViewHolder {
    public static final int LAYOUT_ID_ME = R.layout.chat_bubble_me_image;
    public static final int LAYOUT_ID_THEM = R.layout.chat_bubble_them_image;

    public ChatMessageImageViewHolder(View view, ChatMessageBaseViewHolderListener listener) {
        super(view, listener);
        // The cast requires the chatBubble view in both image layouts to be a RoundedImageView.
        RoundedImageView imageView = (RoundedImageView) mChatBubbleView;

        Context context = view.getContext();
        imageView.setRadius(
                context.getResources().getDimensionPixelSize(R.dimen.chat_bubble_corner_radius));
    }

    @Override
    protected void setMessageContent(ChatMessage message, int creatorType) {
        String thumbUrl = message.getAttachment().getThumbUrl();
        // Loads the attachment's thumbnail URL into the bubble with FIT_CENTER scaling, passing
        // image_loading_chat as well.
        ImageUtil.loadImage(
                mChatBubbleView.getContext(),
                thumbUrl,
                R.drawable.image_loading_chat,
                ImageView.ScaleType.FIT_CENTER,
                (RoundedImageView) mChatBubbleView);
    }

    @Override
    protected void setChatBubbleBackground(int bubbleType, int creatorType) {
        // Resource id 0 removes the background for every bubble type and creator.
        mChatBubbleView.setBackgroundResource(0);
    }

    @Override
    protected int getScrimDrawableForBubbleType(int bubbleType) {
        // Every bubble position gets the solo scrim, whatever bubbleType is passed.
        return R.drawable.chat_bubble_scrim_solo;
    }
}
