/*
 * Lists footer rows, one per SearchPageTitle, that point to other search pages. Every row holder
 * gets the same fragment control, which it uses to read result counts and to switch pages. If the
 * control is null, tapping a row does nothing.
 */
package com.edmodo.app.page.search.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.databinding.SearchFooterViewOtherResultItemBinding
import com.edmodo.app.page.search.data.SearchPageTitle
import com.edmodo.app.page.search.fragment.IFragmentControl
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class SearchViewAllAdapter(
    control: IFragmentControl?
) : BaseRecyclerAdapter<SearchPageTitle>(null) {
    private val mSelector: IFragmentControl?

    init {
        mSelector = control
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = SearchFooterViewOtherResultItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SearchViewAllItemHolder(binding, mSelector)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The entry must not be null, or the !! throws; its page and title resource go to the
        // holder.
        val page: SearchPageTitle? = getList()[position]
        (holder as SearchViewAllItemHolder).setData(page!!.page, page.title)
    }
}
