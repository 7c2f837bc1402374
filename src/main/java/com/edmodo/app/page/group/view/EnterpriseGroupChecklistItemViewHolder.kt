/*
 * Shows one checklist entry's icon, title and description, and reports its id to the callback when
 * the row is tapped.
 */
package com.edmodo.app.page.group.view

import com.edmodo.androidlibrary.databinding.StreamEnterpriseChecklistItemBinding
import com.edmodo.app.page.group.data.EnterpriseChecklistItem
import com.edmodo.app.page.group.view.EnterpriseGroupChecklistViewHolder.EnterpriseChecklistCallback
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.ui.adapter.BaseViewHolder

class EnterpriseGroupChecklistItemViewHolder(
    override val binding: StreamEnterpriseChecklistItemBinding,
    val callback: EnterpriseChecklistCallback?
) : BaseViewHolder(binding) {


    private var item: EnterpriseChecklistItem? = null

    init {
        // The listener is set once and reads the item field at tap time, so a recycled holder
        // reports its current item, or 0 when none is bound.
        itemView.setOnClickListener(2000L) {
            callback?.onClickChecklist(item?.id ?: 0)
        }
    }

    fun bind(item: EnterpriseChecklistItem?) {
        this.item = item
        // A null item or icon passes 0, which clears the image.
        binding.ivIcon.setImageResource(item?.icon ?: 0)
        binding.tvTitle.text = item?.title
        binding.tvDescription.text = item?.description
    }
}
