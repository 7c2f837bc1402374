package com.edmodo.library.ui.attachments.datastructure

import android.net.Uri

/**
 * One playable form of a video: its MIME type, who may see it translated, and where it is, as
 * a URL or a uri on the device.
 */
data class VideoSource(
    val mediaType: String?,
    val translationAccess: String?,
    val videoUrl: String? = null,
    val videoUri: Uri? = null
)
