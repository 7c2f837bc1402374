/*
 * Binds any attachment to one file-icon view, passing it the attachment, edit flag and loading
 * state, and routing clicks and removals to the optional list callback.
 */
package com.edmodo.library.ui.attachments.holder

import com.edmodo.library.ui.attachments.callback.EdmAttachmentListCallback
import com.edmodo.library.ui.attachments.datastructure.Attachment
import com.edmodo.library.ui.databinding.EdmFileIconListItemBinding

class EdmAttachmentFileIconViewHolder(
    override val binding: EdmFileIconListItemBinding,
    private val listener: EdmAttachmentListCallback?
) : EdmAttachmentStateViewHolder<Attachment>(binding) {

    override fun bindView(attachment: Attachment?, editMode: Boolean) {
        binding.edmFileIconView.fileIcon = attachment
        binding.edmFileIconView.editMode = editMode
        // setData sets isLoading before it calls bindView, so this passes the current loading
        // state.
        binding.edmFileIconView.isLoading = isLoading
        binding.edmFileIconView.setOnClickListener { listener?.onFileIconClick(attachment) }
        binding.edmFileIconView.edmFileIconRemoveListener = listener
    }
}
