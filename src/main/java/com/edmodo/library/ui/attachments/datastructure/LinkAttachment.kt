/*
 * Adds the link target and its preview thumbnail URL, both nullable.
 */
package com.edmodo.library.ui.attachments.datastructure

/**
 * A web link shown as a preview with its page's thumbnail.
 */
interface LinkAttachment : Attachment {
    val thumbnailUrl: String?
    val linkUrl: String?
}
