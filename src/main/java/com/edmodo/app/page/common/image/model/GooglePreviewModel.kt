/*
 * Previews a Google Drive library item by fetching its selfLink with an Authorization bearer
 * header that carries the item's access token. The header is attached to a GlideUrl through
 * LazyHeaders. Any attachment other than a GoogleDriveLibraryItem is ignored without calling the
 * listener.
 */
package com.edmodo.app.page.common.image.model

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.page.common.image.ImagePreviewFragment
import com.edmodo.app.widget.MediaPreviewImageView
import com.edmodo.library.ui.util.ImageUtil

class GooglePreviewModel(override val attachment: Attachable,
                    val context: Context?,
                    private val imageContainer: MediaPreviewImageView,
                    private val imageLoadingListener: ImagePreviewFragment.ImageLoadingWrapper? = null) : ImagePreviewModel {

    override fun loadImage() {
        (attachment as? GoogleDriveLibraryItem)?.let { item ->
            imageContainer.showLoading()
            // The headers travel inside the GlideUrl, so ImageUtil receives them without a
            // separate argument.
            val glideUrl = GlideUrl(item.selfLink, LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer " + item.accessToken)
                    .build())

            // showLoading has already run even when there is no image view to load into.
            imageContainer.imageView?.let { imageView ->
                ImageUtil.loadImage(context, glideUrl, getDrawableDefaultImage(), ImageView.ScaleType.FIT_CENTER, imageView, imageLoadingListener)
            }
        }
    }

}
