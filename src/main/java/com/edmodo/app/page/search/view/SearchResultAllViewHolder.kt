/*
 * Footer row that shows a count text set by setText. Tapping anywhere on it asks the given
 * IFragmentControl to select pageId, which may be null.
 */
package com.edmodo.app.page.search.view

import com.edmodo.androidlibrary.databinding.SearchFooterViewAllBinding
import com.edmodo.app.page.search.data.SearchPages
import com.edmodo.app.page.search.fragment.IFragmentControl
import com.edmodo.library.ui.adapter.BaseViewHolder

class SearchResultAllViewHolder(
    override val binding: SearchFooterViewAllBinding,
    pageId: SearchPages?,
    selector: IFragmentControl
) : BaseViewHolder(
    binding
) {

    fun setText(text: String?) {
        binding.tvCount.text = text
    }

    init {
        binding.root.setOnClickListener { selector.selectPage(pageId) }
    }
}
