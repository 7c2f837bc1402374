/*
 * Binds a single GIF attachment into a row: it loads the thumbnail, opens the full preview on tap,
 * and can show a remove button that reports the item back through the listener. A whole message is
 * shown by its first multimedia item only, and that item is never removable. The two-argument
 * setData serves removable previews. When there is no media, the image is hidden instead of
 * loaded.
 */
package com.edmodo.app.page.stream.views

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMedia
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.ui.util.ImageUtil

class MessageGifViewHolder(itemView: View, private val listener: MessageGifViewHolderListener?)
    : RecyclerView.ViewHolder(itemView) {
    /**
     * Nullable because the lookup may find no view with this id, so every use goes through a safe
     * call.
     */
    private val imageView: ImageView? = itemView.findViewById(R.id.messageGifImageView)
    /**
     * Looked up as nullable; when it is absent, setData leaves removal handling alone entirely.
     */
    private val removeButton: View? = itemView.findViewById(R.id.imageviewRemoveAttachment)

    /**
     * Uses only index 0; a null message, missing attachments or an empty list all hide the image.
     */
    fun setData(message: Message?) {
        val multimediaItems = message?.attachments?.multimediaItems
        if (multimediaItems != null && multimediaItems.isNotEmpty()) {
            setData(multimediaItems[0], false)
        } else {
            imageView?.visibility = View.GONE
        }
    }

    fun setData(multiMedia: MultiMedia?, isRemovable: Boolean) {
        if (multiMedia != null) {
            imageView?.visibility = View.VISIBLE
            imageView?.apply {
                ImageUtil.loadImage(context, multiMedia.thumbUrl, this)
            }

            imageView?.setOnClickListener {
                // 4 is the request code passed to the preview screen
                ActivityUtil.startActivity(imageView.context,
                        ImagePreviewActivity.createIntent(multiMedia, 4))
            }
        } else {
            imageView?.visibility = View.GONE
        }

        // Without a listener or button, neither branch runs, so the button keeps whatever
        // visibility the layout or an earlier bind gave it.
        if (removeButton != null && listener != null) {
            if (isRemovable) {
                removeButton.visibility = View.VISIBLE
                removeButton.setOnClickListener {
                    // multiMedia may be null here, since this branch does not depend on the
                    // earlier null check; then there is nothing to remove.
                    listener.onRemoveAttachment(itemView, multiMedia ?: return@setOnClickListener)
                }
            } else {
                removeButton.visibility = View.GONE
            }
        }
    }

    companion object {
        val LAYOUT_ID_REMOVABLE = R.layout.lib_message_gif_preview_removable
        val LAYOUT_ID = R.layout.lib_message_gif_preview
    }

    interface MessageGifViewHolderListener {
        fun onRemoveAttachment(rootView: View, attachment: Attachable)
    }
}
