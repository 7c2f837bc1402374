/*
 * Previews a LocalFile from its Uri and chooses what to do by the extension of its title. Images
 * show a loading state and load through ImageUtil with the loading listener. Videos get the play
 * button, the container click listener and an image loaded from the same Uri without the listener.
 * Anything else is reported as unsupported.
 */
package com.edmodo.app.page.common.image.model

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView

import com.edmodo.app.constant.MediaType
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.page.common.image.ImagePreviewFragment
import com.edmodo.app.util.FileUtil
import com.edmodo.app.widget.MediaPreviewImageView
import com.edmodo.library.ui.util.ImageUtil

class LocalFilePreviewModel(override val attachment: Attachable,
                       val context: Context?,
                       private val imageContainer: MediaPreviewImageView,
                       private val imageLoadingListener: ImagePreviewFragment.ImageLoadingWrapper? = null,
                       private val imageContainerListener: View.OnClickListener? = null) : ImagePreviewModel {

    override fun loadImage() {
        val file = attachment as? LocalFile
        val uri = file?.uri
        when {
            // Both the cast and the Uri must be present. A non-LocalFile attachment or a missing
            // Uri reports unsupported, the same as an unknown extension.
            uri != null && file != null -> {
                when (FileUtil.getMediaTypeFromFileExtension(file.title)) {
                    MediaType.VIDEO -> loadVideo(uri)
                    MediaType.IMAGE -> {
                        imageContainer.showLoading()
                        imageContainer.imageView?.let { imageView ->
                            ImageUtil.loadImage(context, uri, getDrawableDefaultImage(), ImageView.ScaleType.FIT_CENTER, imageView, imageLoadingListener)
                        }
                    }
                    else -> imageLoadingListener?.onUnsupportedType()
                }
            }
            else -> imageLoadingListener?.onUnsupportedType()
        }
    }

    /**
     * No loading listener is passed here, so the video image never reports through it. The play
     * button is shown before loading starts.
     */
    private fun loadVideo(uri: Uri) {
        imageContainer.setOnClickListener(imageContainerListener)
        imageContainer.showPlayButton()
        imageContainer.imageView?.let { imageView ->
            ImageUtil.loadImage(context, uri, getDrawableDefaultImage(), ImageView.ScaleType.FIT_CENTER, imageView)
        }
    }
}
