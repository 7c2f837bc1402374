/*
 * Extends Attachable with what a chat attachment row shows.
 */
package com.edmodo.app.model.datastructure.chat

import com.edmodo.app.model.datastructure.Attachable

/**
 * An attachment that can be sent in a chat message; the chat shows its title, its thumbnail and a
 * short label of its file type ("PDF", "Image", ...).
 */
interface ChatMessageAttachment : Attachable {
    /**
     * Image url for the row's preview.
     */
    val thumbUrl: String?
    val fileTypeDisplayString: String?
}
