/*
 * Loads the url of a MultiMedia attachment into the container's image view. It reports unsupported
 * when the attachment is not MultiMedia or has no url.
 */
package com.edmodo.app.page.common.image.model

import android.content.Context
import android.widget.ImageView

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMedia
import com.edmodo.app.page.common.image.ImagePreviewFragment
import com.edmodo.app.widget.MediaPreviewImageView
import com.edmodo.library.ui.util.ImageUtil

class MultimediaItemModel(override val attachment: Attachable,
                     val context: Context?,
                     private val imageContainer: MediaPreviewImageView,
                     private val imageLoadingListener: ImagePreviewFragment.ImageLoadingWrapper? = null) : ImagePreviewModel {

    override fun loadImage() {
        val url = (attachment as? MultiMedia)?.url
        if (url != null) {
            imageContainer.imageView?.let { imageView ->
                imageContainer.showLoading()
                // The scale type is passed as null here, unlike the FIT_CENTER used by the other
                // preview models. showLoading runs only when an image view exists.
                ImageUtil.loadImage(context, url, getDrawableDefaultImage(), null, imageView, imageLoadingListener)
            }
        } else {
            imageLoadingListener?.onUnsupportedType()
        }

    }
}
