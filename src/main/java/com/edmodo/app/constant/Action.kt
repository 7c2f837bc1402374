/*
 * String action names for a created video thumbnail and for stream updates.
 */
package com.edmodo.app.constant

object Action {
    const val VIDEO_THUMBNAIL_CREATED = "com.edmodo.action.VIDEO_THUMBNAIL"
    const val UPDATE_STREAM = "com.edmodo.action.UPDATE_STREAM"
}
