/*
 * Attachment row for a web link, showing the link's thumbnail as the icon and the shortened
 * address as the description. Both overrides act only on Link attachments and leave the views
 * untouched for any other type.
 */
package com.edmodo.app.page.stream.detail.views

import android.view.View
import android.widget.ImageView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.util.LinkUtil
import com.edmodo.library.ui.util.ImageUtil
import java.util.Locale

class LinkPreviewAttachmentViewHolder(layout: View, callback: AttachmentViewHolder.AttachmentViewHolderListener?, previewAbility: Int)
    : AttachmentViewHolder(layout, callback, previewAbility) {

    override fun setIcon(attachment: Attachable) {
        if (attachment is Link) {
            val link = attachment
            // A link with only the default thumbnail shows no icon.
            val hideIcon = link.isDefaultThumb
            val imageView = iconImageView
            imageView?.let {
                if (hideIcon) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                    // The default preview image stands in while the thumbnail loads or when it
                    // cannot be loaded.
                    ImageUtil.loadImage(it.context, link.thumbUrl, R.drawable.edm_default_image_preview, ImageView.ScaleType.CENTER_CROP, it)
                }
            }
        }
    }

    override fun setDescription(attachment: Attachable) {
        if (attachment is Link) {
            val link = attachment
            // The whole address is lowercased with a fixed locale before the protocol is removed.
            // A null linkUrl leaves desc null, which clears the text.
            val desc = link.linkUrl?.toLowerCase(Locale.US)?.let {
                LinkUtil.removeProtocolFromUrl(it)
            }

            val textView = descriptionTextView
            textView?.text = desc
        }
    }

    companion object {
        val ITEM_LAYOUT_ID = R.layout.lib_link_preview_item
    }

}
