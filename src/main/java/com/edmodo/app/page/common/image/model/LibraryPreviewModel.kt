/*
 * Reuses all of FilePreviewModel's loading: the library entry is passed up as the attachment, and
 * only the choice of which file to load is overridden.
 */
package com.edmodo.app.page.common.image.model

import android.content.Context
import android.view.View

import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.page.common.image.ImagePreviewFragment
import com.edmodo.app.widget.MediaPreviewImageView

/**
 * Preview model for a library entry: the file it holds is shown as a [FilePreviewModel] shows it.
 */
class LibraryPreviewModel(item: EdmodoLibraryItem,
                          context: Context?,
                          imageContainer: MediaPreviewImageView,
                          imageLoadingListener: ImagePreviewFragment.ImageLoadingWrapper? = null,
                          imageContainerListener: View.OnClickListener? = null) :
    FilePreviewModel(item, context, imageContainer, imageLoadingListener, imageContainerListener) {

    override fun loadImage() {
        // If the attachment is not a library entry, or its item is not a File, null is passed to
        // loadFile.
        loadFile((attachment as? EdmodoLibraryItem)?.item as? File)
    }
}
