/*
 * An implementation holds the attachment it shows and draws it when loadImage is called; only the
 * fallback drawable has a shared default.
 */
package com.edmodo.app.page.common.image.model

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable

/**
 * Loads the preview of one kind of attachment into the preview image view.
 */
interface ImagePreviewModel {
    val attachment: Attachable

    fun loadImage()

    /** The drawable shown while the image loads and when it cannot be loaded. */
    fun getDrawableDefaultImage(): Int = R.drawable.default_image_preview
}
