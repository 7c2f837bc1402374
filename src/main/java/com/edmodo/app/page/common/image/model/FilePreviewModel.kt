/*
 * Picks a preview for a remote File attachment from the extension of its title. Images show a
 * loading state and load from the download URL after OneDriveUtil.getFixedUrl adjusts it. Videos
 * get a thumbnail and the container click listener. Any other type is reported through
 * onUnsupportedType. loadImage is the entry point, and loadFile, which subclasses can call, does
 * the branching.
 */
package com.edmodo.app.page.common.image.model

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.load.model.GlideUrl
import com.edmodo.app.constant.MediaType
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.page.common.image.ImagePreviewFragment
import com.edmodo.app.util.FileUtil
import com.edmodo.app.util.OneDriveUtil
import com.edmodo.app.util.VideoUtil
import com.edmodo.app.widget.MediaPreviewImageView
import com.edmodo.library.ui.util.ImageUtil

open class FilePreviewModel(override val attachment: Attachable,
                       val context: Context?,
                       private val imageContainer: MediaPreviewImageView,
                       private val imageLoadingListener: ImagePreviewFragment.ImageLoadingWrapper? = null,
                       private val imageContainerListener: View.OnClickListener? = null) : ImagePreviewModel {

    /**
     * An attachment that is not a File reaches loadFile as null, so both the url and the title are
     * null.
     */
    override fun loadImage() {
        loadFile(attachment as? File)
    }

    protected fun loadFile(file: File?) {
        val url = file?.downloadUrl
        // The type is decided from the title alone; the download URL plays no part in choosing the
        // branch.
        when (FileUtil.getMediaTypeFromFileExtension(file?.title)) {
            MediaType.IMAGE -> {
                imageContainer.showLoading()
                loadImage(OneDriveUtil.getFixedUrl(url))
            }
            MediaType.VIDEO -> loadVideo(url)
            else -> imageLoadingListener?.onUnsupportedType()
        }
    }

    /**
     * Loads image from url
     */
    private fun loadImage(url: String?) {
        // A null or empty URL loads nothing and calls no listener, although loadFile has already
        // called showLoading.
        if (!url.isNullOrEmpty()) {
            imageContainer.imageView?.let { imageView ->
                ImageUtil.loadImage(context, url, getDrawableDefaultImage(), ImageView.ScaleType.FIT_CENTER, imageView, imageLoadingListener)
            }
        }
    }

    /**
     * Similar to loadImage but takes a glide url as an argument.
     */
    private fun loadImage(url: GlideUrl) {
        imageContainer.imageView?.let { imageView ->
            ImageUtil.loadImage(context, url, getDrawableDefaultImage(), ImageView.ScaleType.FIT_CENTER, imageView, imageLoadingListener)
        }
    }

    /**
     * Videos skip showLoading and the loading listener, and the click listener is set before the
     * thumbnail call.
     */
    private fun loadVideo(url: String?) {
        imageContainer.setOnClickListener(imageContainerListener)
        VideoUtil.setOrCreateVideoThumbnail(imageContainer, url)
    }
}
