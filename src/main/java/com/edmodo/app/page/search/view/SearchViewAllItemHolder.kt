/*
 * Binds one footer row that shows how many results another search page holds and switches to that
 * page when its text or arrow is tapped.
 */
package com.edmodo.app.page.search.view

import androidx.annotation.StringRes

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.SearchFooterViewOtherResultItemBinding
import com.edmodo.app.page.search.data.SearchPages
import com.edmodo.app.page.search.fragment.IFragmentControl
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.getString

class SearchViewAllItemHolder(
    override val binding: SearchFooterViewOtherResultItemBinding,
    private val selector: IFragmentControl?
) : BaseViewHolder(binding) {
    /**
     * Stays null until setData runs; both click listeners read it.
     */
    private var mPage: SearchPages? = null

    init {
        binding.tvViewOtherResult.setOnClickListener {
            selector?.selectPage(mPage)
        }
        binding.ivArrow.setOnClickListener {
            selector?.selectPage(mPage)
        }
    }

    fun setData(page: SearchPages?, @StringRes titleId: Int) {
        // The count stays 0 if the page has no result class, there is no selector or presenter, or
        // the presenter's pair has no second value.
        val resultClass = SearchPages.getResultClass(page)
        var count = 0
        if (resultClass != null) {
            val extras = selector?.getDataPresenter()?.getResultData(resultClass)
            if (extras != null && extras.second != null) {
                // The second value of the pair is expected to be an Int count.
                count = extras.second as Int
            }
        }

        // For example, a count of 5 and a title resource fill the two format arguments as 5 and
        // that title's text.
        binding.tvViewOtherResult.text = getString(
            R.string.search_footer_view_other_result_2,
            count,
            getString(titleId)
        )
        // Stored last, so the next tap selects the page that was just bound.
        mPage = page
    }
}
