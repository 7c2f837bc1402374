/*
 * Lets a view holder be bound to one attachment, which may be null.
 */
package com.edmodo.app.page.attachment

import com.edmodo.app.model.datastructure.Attachable

interface IAttachmentViewHolder {
    fun setAttachment(attachment: Attachable?)
}
