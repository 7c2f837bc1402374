/*
 * Header row for the no-results suggestion, with no behavior beyond BaseViewHolder.
 */
package com.edmodo.app.page.search.view

import com.edmodo.androidlibrary.databinding.SearchHeaderNoResultsSugestionBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class SearchResultNormalViewHolder(
    override val binding: SearchHeaderNoResultsSugestionBinding
) :
    BaseViewHolder(binding) {
}
