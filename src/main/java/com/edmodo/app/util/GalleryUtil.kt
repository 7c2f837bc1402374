/*
 * Builds ACTION_GET_CONTENT intents for images or videos. CATEGORY_OPENABLE limits the choice to
 * content that can be opened as a stream.
 */
package com.edmodo.app.util

import android.content.Intent

/**
 * Intents that let the user pick pictures or videos from the device's gallery.
 */
object GalleryUtil {

    @JvmStatic
    fun getPickImageFromGalleryIntent(): Intent = pickIntent("image/*")

    @JvmStatic
    fun getPickVideoFromGalleryIntent(): Intent = pickIntent("video/*")

    private fun pickIntent(type: String): Intent = Intent(Intent.ACTION_GET_CONTENT)
        .setType(type)
        .addCategory(Intent.CATEGORY_OPENABLE)
}
