package com.edmodo.library.ui.util.glide

import android.net.Uri

/**
 * What a video's thumbnail is loaded from: a ready thumbnail image URL or, for a video on the
 * device, the video itself (its first frame is shown).
 */
class EdmVideoThumbnailModel(val thumbnailUrl: String?, val thumbnailUri: Uri?) {

    /**
     * The source to load: the thumbnail URL when there is one, else the video's uri.
     */
    val source: Any?
        get() = thumbnailUrl?.takeIf { it.isNotBlank() } ?: thumbnailUri
}
