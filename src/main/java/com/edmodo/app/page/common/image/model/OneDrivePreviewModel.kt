/*
 * Previews a OneDrive library item. It prefers the Microsoft Graph download URL, falls back to the
 * share link, and loads whichever is chosen into the image view with the loading listener.
 */
package com.edmodo.app.page.common.image.model

import android.content.Context
import android.widget.ImageView

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.page.common.image.ImagePreviewFragment
import com.edmodo.app.widget.MediaPreviewImageView
import com.edmodo.library.ui.util.ImageUtil

class OneDrivePreviewModel(override val attachment: Attachable,
                       val context: Context?,
                       private val imageContainer: MediaPreviewImageView,
                       private val imageLoadingListener: ImagePreviewFragment.ImageLoadingWrapper? = null) : ImagePreviewModel {

    override fun loadImage() {
        val item = attachment as? OneDriveLibraryItem
        // An empty Graph URL counts as missing. With microsoftGraphDownloadUrl "" and a share link
        // set, the share link is used. If both are null or empty, onUnsupportedType fires instead.
        val url =
                if (item?.microsoftGraphDownloadUrl.isNullOrEmpty()) {
                    item?.shareLinkUrl
                } else {
                    item?.microsoftGraphDownloadUrl
                }

        if (!url.isNullOrEmpty()) {
            imageContainer.imageView?.let { imageView ->
                imageContainer.showLoading()
                ImageUtil.loadImage(context, url, getDrawableDefaultImage(), ImageView.ScaleType.FIT_CENTER, imageView, imageLoadingListener)
            }
        } else {
            imageLoadingListener?.onUnsupportedType()
        }
    }

}
