/*
 * Shows an attachment's thumbnail as the bubble itself, since the bubble view is a
 * RoundedImageView. Corners are rounded once in init. The base background is cleared so that only
 * the image shows, and the scrim drawable is the same for every bubble type.
 */
package com.edmodo.app.page.chat.view

import android.view.View
import android.widget.ImageView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.chat.ChatMessage
import com.edmodo.library.ui.util.ImageUtil
import com.github.siyamed.shapeimageview.RoundedImageView

/**
 * ViewHolder that shows an embedded image in a bubble.
 */
class ChatMessageImageViewHolder(view: View, listener: ChatMessageBaseViewHolder.ChatMessageBaseViewHolderListener) : ChatMessageBaseViewHolder(view, listener) {

    /**
     * The cast requires the layout's bubble view to be a RoundedImageView. The radius does not
     * depend on the message, so it is set only once per holder.
     */
    init {
        (mChatBubbleView as RoundedImageView).setRadius(
                view.context.resources.getDimensionPixelSize(R.dimen.chat_bubble_corner_radius))
    }

    /**
     * Returns chat_bubble_scrim_solo whatever the bubble type, so the position in a group does not
     * change the scrim drawable.
     */
    override fun getScrimDrawableForBubbleType(bubbleType: Int): Int {
        return R.drawable.chat_bubble_scrim_solo
    }

    override fun setMessageContent(chatMessage: ChatMessage, creatorType: Int) {
        // With no attachment, nothing is loaded into the view.
        if (chatMessage.attachment == null) {
            return
        }
        val thumbnailUrl = chatMessage.attachment?.thumbUrl

        // Loads thumbUrl into the bubble with image_loading_chat as the placeholder and FIT_CENTER
        // scaling.
        ImageUtil.loadImage(mChatBubbleView.context,
                thumbnailUrl,
                R.drawable.image_loading_chat,
                ImageView.ScaleType.FIT_CENTER,
                mChatBubbleView as RoundedImageView)
    }

    override fun setChatBubbleBackground(bubbleType: Int, creatorType: Int) {
        // Resource id 0 removes the background. super is not called, so none of the base styling
        // applies.
        mChatBubbleView.setBackgroundResource(0)
    }

    companion object {
        val LAYOUT_ID_ME = R.layout.chat_bubble_me_image
        val LAYOUT_ID_THEM = R.layout.chat_bubble_them_image
    }
}
