/*
 * Binds the show-more row, which forwards taps to the callback and is hidden in edit mode.
 */
package com.edmodo.library.ui.attachments.holder

import android.view.View
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.attachments.callback.EdmAttachmentListCallback
import com.edmodo.library.ui.databinding.EdmShowMoreListItemBinding

class EdmAttachmentShowMoreViewHolder(
    override val binding: EdmShowMoreListItemBinding,
    private val listener: EdmAttachmentListCallback?
) : BaseViewHolder(binding) {

    /**
     * The listener is set on the whole item view; while the row is GONE it cannot receive taps.
     */
    fun bindView(maxCount: Int = -1, attachmentListSize: Int = 0, editMode: Boolean = false) {
        itemView.setOnClickListener {
            listener?.onShowMoreClick()
        }
        itemView.visibility = if (editMode) View.GONE else View.VISIBLE
    }
}
