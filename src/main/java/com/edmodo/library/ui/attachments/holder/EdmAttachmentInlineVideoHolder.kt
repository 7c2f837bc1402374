/*
 * Binds a video attachment to an inline video card: it hides the card when there are no sources,
 * loads a thumbnail, tags the card with the attachment, lets the callback set up the video view,
 * and then wires the remove and play taps. The play callback receives the card, which carries the
 * attachment under the edmVideoPlayTag key.
 */
package com.edmodo.library.ui.attachments.holder

import android.view.View
import android.widget.ImageView
import com.edmodo.library.ui.R
import com.edmodo.library.ui.attachments.callback.EdmAttachmentListCallback
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.databinding.EdmInlineVideoListItemBinding
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.ui.util.glide.EdmVideoThumbnailModel

class EdmAttachmentInlineVideoHolder(
    override val binding: EdmInlineVideoListItemBinding,
    private val listener: EdmAttachmentListCallback?
) : EdmAttachmentStateViewHolder<VideoAttachment>(binding) {

    override fun bindView(attachment: VideoAttachment?, editMode: Boolean) {
        // Only an empty, non-null source list hides the card; with a null attachment or null
        // videoSources the comparison is null == 0, which is false, so the card is shown.
        if (attachment?.videoSources?.size == 0) {
            binding.edmContainerCardView.visibility = View.GONE
            return
        }
        binding.edmContainerCardView.visibility = View.VISIBLE

        // When isShowThumbnailDirectly is true, thumbnailUrl is loaded as it is; otherwise the URL
        // and URI are both wrapped in EdmVideoThumbnailModel for the image loader.
        if (attachment?.isShowThumbnailDirectly == true) {
            ImageUtil.loadImage(itemView.context, attachment.thumbnailUrl, R.drawable.edm_default_image_preview, ImageView.ScaleType.FIT_CENTER, binding.edmPreviewImageView)
        } else {
            ImageUtil.loadImage(itemView.context, EdmVideoThumbnailModel(attachment?.thumbnailUrl, attachment?.thumbnailUri), R.drawable.edm_default_image_preview, ImageView.ScaleType.FIT_CENTER, binding.edmPreviewImageView)
        }
        // Sets the visibility back to VISIBLE on every bind, because a recycled card may have been
        // hidden by the early return above.
        binding.edmContainerCardView.setTag(R.id.edmVideoPlayTag, attachment)

        listener?.initialVideoView(binding.edmContainerCardView)

        binding.edmRemoveImageView.setImageResource(if (isLoading) R.drawable.edm_svg_ic_close_black_source else R.drawable.edm_svg_ic_close_white_source)
        // The button shows while loading or in edit mode, and it is hidden only when both flags
        // are false.
        binding.edmRemoveImageView.visibility = if (isLoading || editMode) View.VISIBLE else View.GONE

        binding.edmRemoveImageView.setOnClickListener {
            listener?.onRemoveFileIcon(attachment)
        }

        binding.edmVideoPlayImageView.setOnClickListener {
            listener?.onVideoPlayClick(binding.edmContainerCardView, attachment, attachment)
        }
    }
}
