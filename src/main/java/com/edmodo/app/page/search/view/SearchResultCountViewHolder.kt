/*
 * Binds the count header: the click listener of the filter button is fixed once at creation, and
 * the adapter fills in the text and the button's visibility on each bind.
 */
package com.edmodo.app.page.search.view

import android.view.View
import androidx.core.view.isVisible
import com.edmodo.androidlibrary.databinding.SearchHeaderResultCountBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

/**
 * Header row with the number of results and the button that opens the search filter.
 */
class SearchResultCountViewHolder(
    override val binding: SearchHeaderResultCountBinding,
    filterClickListener: View.OnClickListener
) : BaseViewHolder(binding) {

    init {
        // The listener comes from the adapter, so a tap reaches the fragment's filter without the
        // holder knowing it.
        binding.ivFilter.setOnClickListener(filterClickListener)
    }

    fun setText(text: String?) {
        binding.tvResultCount.text = text
    }

    fun showFilter(show: Boolean) {
        binding.ivFilter.isVisible = show
    }
}
