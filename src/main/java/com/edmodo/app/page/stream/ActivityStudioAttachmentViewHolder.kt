/*
 * Shows an ActivityStudio attachment in the shared attachment row. The thumbnail URL is loaded
 * into the icon view, and the description shows the item's URL, lowercased and with its protocol
 * removed. For any other Attachable type, both overrides leave the views as they are.
 */
package com.edmodo.app.page.stream

import android.view.View
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.ActivityStudio
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.util.LinkUtil
import com.edmodo.library.ui.util.ImageUtil
import java.util.Locale

class ActivityStudioAttachmentViewHolder(
    view: View,
    callback: AttachmentViewHolderListener?,
    previewAbility: Int
) : AttachmentViewHolder(view, callback, previewAbility) {

    override fun setIcon(attachment: Attachable) {
        if (attachment is ActivityStudio) {
            iconImageView?.let {
                it.visibility = View.VISIBLE
                ImageUtil.loadImage(
                    it.context,
                    attachment.thumbUrl,
                    R.drawable.edm_default_image_preview,
                    ImageView.ScaleType.CENTER_CROP,
                    it
                )
            }
        }
    }

    override fun setDescription(attachment: Attachable) {
        if (attachment is ActivityStudio) {
            descriptionTextView?.let {
                it.text = if (attachment.url != null) {
                    // Locale.US keeps the lowercasing independent of the device locale; a null URL
                    // sets the text to null.
                    LinkUtil.removeProtocolFromUrl(attachment.url!!.toLowerCase(Locale.US))
                } else {
                    null
                }
            }
        }
    }

    companion object {
        @LayoutRes
        @JvmField
        val ITEM_LAYOUT_ID = R.layout.lib_link_preview_item
    }
}
