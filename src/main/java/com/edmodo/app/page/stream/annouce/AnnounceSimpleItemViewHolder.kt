/*
 * Shows one announcement as a compact stream row: poster avatar, relative time, body text, a globe
 * badge and a preview of the first attachment. When there are more attachments, a "+N" count is
 * shown next to the preview. Each click target (the row, the menu icon, the body text, links and
 * hashtags) is passed to an AnnounceItemListener together with the announcement, or with the URL
 * for links. init sets up the body text view once per holder. setData rebinds every view and
 * listener for each item, and ends with setAttachmentIcon, which sets the visibility of the
 * attachment views in both of its branches.
 */
package com.edmodo.app.page.stream.annouce

import android.widget.ImageView

import androidx.core.view.isVisible

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.AnnounceSimpleItemViewBinding
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMedia
import com.edmodo.app.page.stream.list.view.StreamContentTextView
import com.edmodo.app.page.stream.list.views.AnnouncementDetailViewHolder
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.context
import com.edmodo.library.ui.adapter.getString
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.ui.util.UiUtil

/**
 *
 * Holder for display announce item
 *
 */
class AnnounceSimpleItemViewHolder(override val binding: AnnounceSimpleItemViewBinding) : BaseViewHolder(binding) {

    /**
     * Most callbacks get the whole Announcement rather than a Message or view. The link callback's
     * Boolean goes back to the text view as its own result.
     */
    interface AnnounceItemListener {
        fun onAnnounceItemClick(announcement: Announcement)

        fun onAnnounceItemMenuClick(announcement: Announcement)

        fun onAnnounceBodyTextClick(announcement: Announcement)

        fun onAnnounceBodyLinkClick(url: String?): Boolean

        fun onAnnounceHashTagClick(announcement: Announcement, hashtag: String?)
    }

    /**
     * These settings do not depend on any announcement, so they are applied once here instead of
     * in every setData call.
     */
    init {
        binding.tvAnnounceContent.setCollapseTooLongBodyText(true)
        binding.tvAnnounceContent.setMoreText("")
    }

    fun setData(announcement: Announcement, listener: AnnounceItemListener?) {
        itemView.setOnClickListener {
            listener?.onAnnounceItemClick(announcement)
        }
        ImageUtil.loadUserAvatarImage(
            context,
            announcement.posterAvatar,
            R.drawable.edm_avatar_default_48,
            R.drawable.edm_avatar_default_48,
            binding.ivAnnounceAvatar
        )
        binding.tvAnnounceTimeIn.text = DateUtil.getTimeSinceString(announcement.createdAt, true)
        // The shared stream text view works on Message objects, so the announcement is converted
        // here. The callbacks below receive that Message but ignore it and forward the original
        // announcement.
        binding.tvAnnounceContent.setMessage(announcement.toMessage(), 3)
        binding.tvAnnounceContent.setStreamItemBodyTextClickListener(object : StreamContentTextView.StreamItemBodyTextClickListener {
            override fun onBodyTextClicked(message: Message) {
                listener?.onAnnounceBodyTextClick(announcement)
            }

            override fun onBodyLinkClicked(url: String): Boolean {
                // With no listener, false goes back to the text view.
                return listener?.onAnnounceBodyLinkClick(url) ?: false
            }

            override fun onHashtagClicked(message: Message, hashtag: String) {
                listener?.onAnnounceHashTagClick(announcement, hashtag)
            }
        })
        binding.ivAnnounceMenu.setOnClickListener {
            listener?.onAnnounceItemMenuClick(announcement)
        }
        // The tag is set again on every bind, so it always matches the announcement currently
        // shown in this row.
        binding.clAnnounceSimpleItem.tag = announcement.id
        AnnouncementDetailViewHolder.bindTourView(binding.ivAnnounceGlobeIcon, announcement)
        setAttachmentIcon(announcement)
    }

    private fun setAttachmentIcon(announcement: Announcement) {
        val postContent = announcement.content
        // Null content or attachments give a count of 0 and a null first item, which hides both
        // attachment views. For three attachments the first one is previewed and the count is 3.
        val allAttachmentCount = postContent?.attachments?.allAttachments?.size ?: 0
        val firstAttachment = postContent?.attachments?.allAttachments?.firstOrNull()

        //Only display first attachment
        if (firstAttachment == null) {
            binding.ivPreviewAttachment.isVisible = false
            binding.tvMoreAttachmentsCount.isVisible = false
        } else {
            binding.ivPreviewAttachment.isVisible = true
            val context = itemView.context
            val cornerRadius = UiUtil.getDimenInPixels(context, R.dimen.standard_corner_radius)
            // The type icon is resolved once. File, Embed, Link and other types use it as the
            // image or as the loader's fallback. MultiMedia passes 0 instead.
            val drawableResId = FileUtil.getAttachmentDrawable(
                attachable = firstAttachment,
                large = false
            )
            when (firstAttachment) {
                is File -> {
                    // A File without a thumbnail URL shows the type icon directly and skips the
                    // remote load.
                    if (firstAttachment.thumbUrl.isNullOrEmpty()) {
                        binding.ivPreviewAttachment.setImageResource(drawableResId)
                    } else {
                        ImageUtil.loadCornerImage(
                            context,
                            firstAttachment.thumbUrl,
                            drawableResId,
                            ImageView.ScaleType.CENTER_CROP,
                            cornerRadius,
                            binding.ivPreviewAttachment
                        )
                    }
                }

                is Embed -> {
                    ImageUtil.loadCornerImage(
                        context,
                        firstAttachment.thumbUrl,
                        drawableResId,
                        ImageView.ScaleType.CENTER_CROP,
                        cornerRadius,
                        binding.ivPreviewAttachment
                    )
                }

                is MultiMedia -> {
                    // Unlike the other branches, this passes 0 in place of the type icon.
                    ImageUtil.loadCornerImage(
                        context,
                        firstAttachment.thumbUrl,
                        0,
                        ImageView.ScaleType.CENTER_CROP,
                        cornerRadius,
                        binding.ivPreviewAttachment
                    )
                }

                is Link -> {
                    // A Link that uses the default thumbnail shows the local type icon instead of
                    // loading its thumbUrl.
                    if (firstAttachment.isDefaultThumb) {
                        binding.ivPreviewAttachment.setImageResource(drawableResId)
                    } else {
                        ImageUtil.loadCornerImage(
                            context,
                            firstAttachment.thumbUrl,
                            drawableResId,
                            ImageView.ScaleType.CENTER_CROP,
                            cornerRadius,
                            binding.ivPreviewAttachment
                        )
                    }
                }

                else -> {
                    binding.ivPreviewAttachment.setImageResource(drawableResId)
                }
            }

            // With three attachments this shows the plus_x string with 2, the number not
            // previewed. With one attachment the label is hidden.
            if (allAttachmentCount > 1) {
                binding.tvMoreAttachmentsCount.isVisible = true
                binding.tvMoreAttachmentsCount.text = getString(R.string.plus_x, allAttachmentCount - 1)
            } else {
                binding.tvMoreAttachmentsCount.isVisible = false
            }
        }
    }
}
