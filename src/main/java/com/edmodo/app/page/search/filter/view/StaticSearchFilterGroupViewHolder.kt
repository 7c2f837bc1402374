/*
 * Header row for a filter group; it shows the group's name as its title, or an empty string when
 * bound with null.
 */
package com.edmodo.app.page.search.filter.view

import com.edmodo.androidlibrary.databinding.SearchFilterGroupItemViewBinding
import com.edmodo.app.page.common.view.EdmodoViewHoldable
import com.edmodo.library.ui.adapter.BaseViewHolder

class StaticSearchFilterGroupViewHolder( binding: SearchFilterGroupItemViewBinding) :
    BaseViewHolder(binding), EdmodoViewHoldable<StaticSearchFilterGroup?> {

    /**
     * Narrowed to the concrete binding type and set in init.
     */
    override val binding: SearchFilterGroupItemViewBinding

    init {
        this.binding = binding
    }

    override fun setData(data: StaticSearchFilterGroup?) {
        binding?.let {
            it.title.text = data?.let { it.name } ?: ""
        }
    }

}
