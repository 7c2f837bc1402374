/*
 * Binds an image attachment to a preview row: it loads a thumbnail into the preview image, shows
 * or hides the remove button from the loading and edit flags, and forwards taps on either view to
 * the optional callback.
 */
package com.edmodo.library.ui.attachments.holder

import android.view.View
import android.widget.ImageView
import com.edmodo.library.ui.R
import com.edmodo.library.ui.attachments.callback.EdmAttachmentListCallback
import com.edmodo.library.ui.attachments.datastructure.ImageAttachment
import com.edmodo.library.ui.databinding.EdmImagePreviewListItemBinding
import com.edmodo.library.ui.util.ImageUtil

class EdmAttachmentImagePreviewHolder(
    override val binding: EdmImagePreviewListItemBinding,
    private val listener: EdmAttachmentListCallback?
) : EdmAttachmentStateViewHolder<ImageAttachment>(binding) {

    override fun bindView(attachment: ImageAttachment?, editMode: Boolean) {
        // Prefers the remote thumbnailUrl, and falls back to the local thumbnailUri only when that
        // URL is null or the attachment itself is null.
        if (attachment?.thumbnailUrl != null) {
            ImageUtil.loadImage(itemView.context, attachment.thumbnailUrl, R.drawable.edm_default_image_preview, ImageView.ScaleType.FIT_CENTER, binding.edmPreviewImageView)
        } else {
            ImageUtil.loadImage(itemView.context, attachment?.thumbnailUri, R.drawable.edm_default_image_preview, ImageView.ScaleType.FIT_CENTER, binding.edmPreviewImageView)
        }

        binding.edmRemoveImageView.setImageResource(if (isLoading) R.drawable.edm_svg_ic_close_black_source else R.drawable.edm_svg_ic_close_white_source)
        // The button is visible while loading even outside edit mode; for example, loading=true
        // and editMode=false still shows it, with the black icon chosen above.
        binding.edmRemoveImageView.visibility = if (isLoading || editMode) View.VISIBLE else View.GONE

        binding.edmRemoveImageView.setOnClickListener {
            listener?.onRemoveFileIcon(attachment)
        }
        binding.edmPreviewImageView.setOnClickListener {
            listener?.onImagePreviewClick(attachment)
        }
    }
}
