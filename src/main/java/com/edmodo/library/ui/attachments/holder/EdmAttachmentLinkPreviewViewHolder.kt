/*
 * Binds a link attachment to a preview row that shows a cropped thumbnail, a title and a subtitle.
 * It has two remove buttons whose visibility depends on the loading and edit flags, and both
 * buttons and the main container report taps to the optional callback.
 */
package com.edmodo.library.ui.attachments.holder

import android.view.View
import android.widget.ImageView
import com.edmodo.library.ui.R
import com.edmodo.library.ui.attachments.callback.EdmAttachmentListCallback
import com.edmodo.library.ui.attachments.datastructure.LinkAttachment
import com.edmodo.library.ui.databinding.EdmLinkPreviewListItemBinding
import com.edmodo.library.ui.util.ImageUtil

class EdmAttachmentLinkPreviewViewHolder(
    override val binding: EdmLinkPreviewListItemBinding,
    private val listener: EdmAttachmentListCallback?
) : EdmAttachmentStateViewHolder<LinkAttachment>(binding) {

    override fun bindView(attachment: LinkAttachment?, editMode: Boolean) {
        ImageUtil.loadImage(itemView.context, attachment?.thumbnailUrl, R.drawable.edm_default_image_preview, ImageView.ScaleType.CENTER_CROP, binding.edmPreviewImageView)
        binding.edmLinkTitleTextView.text = attachment?.fileTitle
        binding.edmLinkSubtitleTextView.text = attachment?.fileSubtitle

        binding.edmLoadingRemoveImageView.visibility = if (isLoading) View.VISIBLE else View.GONE
        // The two buttons never show together: while loading, only the loading button shows,
        // whatever the edit mode; when not loading, the normal button shows only in edit mode, and
        // otherwise neither shows.
        binding.edmImageviewRemove.visibility = if (!isLoading && editMode) View.VISIBLE else View.GONE

        binding.edmImageviewRemove.setOnClickListener {
            listener?.onRemoveFileIcon(attachment)
        }

        binding.edmLoadingRemoveImageView.setOnClickListener {
            listener?.onRemoveFileIcon(attachment)
        }

        binding.edmNormalContainer.setOnClickListener {
            listener?.onLinkPreviewClick(attachment)
        }
    }
}
