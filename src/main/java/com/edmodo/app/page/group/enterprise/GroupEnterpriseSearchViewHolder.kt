/*
 * Binds one institution group to a search result row, showing its institution name as the row
 * title and forwarding taps on the whole row to the optional click listener.
 */
package com.edmodo.app.page.group.enterprise

import com.edmodo.androidlibrary.databinding.EnterpriseGroupSearchItemBinding
import com.edmodo.app.model.datastructure.groups.InstitutionGroupSimple
import com.edmodo.library.ui.adapter.BaseViewHolder

class GroupEnterpriseSearchViewHolder(override val binding: EnterpriseGroupSearchItemBinding, val listener: GroupEnterpriseSearchAdapter.GroupEnterpriseSearchItemClickListener?) :
    BaseViewHolder(binding) {

    private var groupSimple: InstitutionGroupSimple? = null

    fun setItem(groupSimple: InstitutionGroupSimple?) {
        this.groupSimple = groupSimple
        binding.tvVisibilityTitle.text = groupSimple?.institutionName
        // The handler is reattached on every bind and captures this call's item, so a recycled row
        // reports its current group; a null item is still passed to the listener.
        itemView.setOnClickListener {
            this.listener?.onItemClick(groupSimple)
        }
    }
}
