/*
 * Adds a remote thumbnail URL and a local uri, both nullable.
 */
package com.edmodo.library.ui.attachments.datastructure

import android.net.Uri

/**
 * An attachment shown by an image: a remote thumbnail or a file on the device.
 */
interface ImageAttachment : Attachment {
    val thumbnailUrl: String?
    val thumbnailUri: Uri?
}
