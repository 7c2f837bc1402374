/*
 * Holds a search header title row whose text comes from a string resource when created and can
 * later be replaced by a resource id or a plain string.
 */
package com.edmodo.app.page.search.view

import com.edmodo.androidlibrary.databinding.SearchHeaderTitleBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class SearchResultTitleViewHolder(
    override val binding: SearchHeaderTitleBinding,
    title: Int
) : BaseViewHolder(binding) {

    init {
        binding.tvTitle.setText(title)
    }

    fun setText(title: Int) {
        binding.tvTitle.setText(title)
    }

    /**
     * A null title leaves the view empty.
     */
    fun setText(title: String?) {
        binding.tvTitle.text = title
    }
}
