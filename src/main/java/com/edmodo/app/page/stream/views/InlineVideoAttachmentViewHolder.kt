/*
 * Shows one File or Embed attachment as an inline video card. The attachment is converted into a
 * video list, and the card is hidden when that list is null or empty. Otherwise the title and
 * preview image are filled in, a play tag is attached, and the play button is wired to the
 * callback. isSharedPost is read during setAttachment, so set it before binding.
 */
package com.edmodo.app.page.stream.views

import android.view.View
import android.widget.ImageView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.LibInlineVideoItemBinding
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.page.attachment.IAttachmentViewHolder
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.util.VideoUtil
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.ui.videoplayer.core.IEdmPlayTag
import com.edmodo.library.ui.videoplayer.core.setPlayTag

class InlineVideoAttachmentViewHolder(
    override val binding: LibInlineVideoItemBinding,
    private val callback: MessageCallback?
) : BaseViewHolder(binding), IAttachmentViewHolder, OnGetViewHolderRootView {

    /**
     * Read only inside setAttachment, where it picks the container tag, so it has no effect until
     * the next bind.
     */
    var isSharedPost = false

    override fun setAttachment(attachment: Attachable?) {
        val videoAttachments = VideoUtil.toVideoAttachments(listOfNotNull(attachment))
        // On the early return, only the card's visibility changes, so title, thumbnail, tag and
        // click listener keep their values from the previous bind.
        if (videoAttachments.isNullOrEmpty()) {
            binding.cardViewVideoContainer.visibility = View.GONE
            return
        }

        binding.cardViewVideoContainer.visibility = View.VISIBLE
        // An attachment that converts to videos but is neither File nor Embed still gets the tag
        // and listener below, while its title and preview are left from earlier binds.
        when (attachment) {
            is File -> {
                binding.textViewVideoTitle.text = attachment.title
                VideoUtil.setOrCreateVideoThumbnail(binding.imageViewVideoPreview, attachment.downloadUrl)
            }

            is Embed -> {
                // Destructuring skips the first component, uses the second as the title and passes
                // the third as the preview image URL, with the default preview drawable also given
                // to the loader.
                val (_, title, megUrl) = attachment
                binding.textViewVideoTitle.text = title
                ImageUtil.loadImage(
                    itemView.context,
                    megUrl,
                    R.drawable.edm_default_image_preview,
                    ImageView.ScaleType.FIT_CENTER,
                    binding.imageViewVideoPreview
                )
            }
        }
        binding.cardViewVideoContainer.setPlayTag(
            IEdmPlayTag.Default(videoAttachments)
        )
        // Tag is cleared when not shared, so a reused card does not keep the shared-player marker
        // from an earlier bind.
        binding.cardViewVideoContainer.tag = if (isSharedPost) {
            R.id.sharedPlayerTag
        } else {
            null
        }
        // Each bind replaces the listener, and the new listener captures that bind's video list;
        // with a null callback a tap does nothing.
        binding.imageViewPlayBtn.setOnClickListener {
            callback?.onInlineVideoPlayClick(binding.cardViewVideoContainer, videoAttachments)
        }
    }

    override fun getRootView(): View {
        return binding.cardViewVideoContainer
    }
}
