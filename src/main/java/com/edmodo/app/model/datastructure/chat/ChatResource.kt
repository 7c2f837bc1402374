/*
 * Wraps a room resource's attachment set and exposes its one displayable attachment.
 */
package com.edmodo.app.model.datastructure.chat

import android.os.Parcelable
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.fasterxml.jackson.annotation.JsonIgnore
import kotlinx.android.parcel.Parcelize

/**
 * A file, link or embed that was sent in a chat room, as the room's resource list shows it.
 */
@Parcelize
data class ChatResource(
    val id: Long,
    val attachments: AttachmentsSet?
) : Parcelable {

    /**
     * Null when the set is missing or empty, or when its first item is not a
     * ChatMessageAttachment.
     */
    @get:JsonIgnore
    val attachment: ChatMessageAttachment?
        get() = attachments?.allAttachments?.firstOrNull() as? ChatMessageAttachment
}
