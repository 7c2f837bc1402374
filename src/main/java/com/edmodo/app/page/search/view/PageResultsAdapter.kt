/*
 * Shows search results of the page type. The list, headers, footers, mTotalCount and
 * mFragmentControl come from SearchResultsAdapter. setTotalCount chooses the frame around the
 * results: either a title header, or a no-result header plus a footer that links to the other
 * search tabs. onBindItemViewHolder then fills in whichever headers and footers exist. The
 * other-results footer has its own nested adapter, created with its view holder and filled at bind
 * time. A main-thread EventBus handler keeps each PageResult's follow flag in step with follows
 * made in any row.
 */
package com.edmodo.app.page.search.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.SearchFooterViewAllBinding
import com.edmodo.androidlibrary.databinding.SearchHeaderNoResultsSugestionBinding
import com.edmodo.androidlibrary.databinding.SearchHeaderResultCountBinding
import com.edmodo.androidlibrary.databinding.SearchHeaderTitleBinding
import com.edmodo.androidlibrary.databinding.SearchPageResultItemBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.search.PageResult
import com.edmodo.app.model.datastructure.search.SearchResult
import com.edmodo.app.page.search.data.SearchPageTitle
import com.edmodo.app.page.search.data.SearchPages
import com.edmodo.app.page.search.fragment.IFragmentControl
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("SetTextI18n")
class PageResultsAdapter(
    selector: IFragmentControl, activity: Activity,
    listener: BaseRecyclerAdapter.BaseRecyclerAdapterListener?
) : SearchResultsAdapter(selector, activity, listener) {

    /**
     * Every PageResult with the event's id is updated, so duplicate entries all change. The index
     * i counts body items, so getBodyPosition turns it into the adapter position that
     * notifyItemChanged needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowChange(event: SubscribeEvent.PublishFollowChanged) {
        val id = event.id
        for (i in 0 until list.size) {
            val page = list[i]
            if (page is PageResult && page.id == id) {
                page.isFollowing = event.follow
                notifyItemChanged(getBodyPosition(i))
            }
        }
    }

    /**
     * Any view type not listed here falls through to a PageResultViewHolder.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_RESULT_COUNT -> {
                val binding = SearchHeaderResultCountBinding.inflate(LayoutInflater.from(parent.context),
                        parent, false)
                // Tapping the count header passes the tapped view to the fragment control's
                // showFilter.
                SearchResultCountViewHolder(binding,
                        View.OnClickListener { v -> mFragmentControl.showFilter(v) })
            }
            TYPE_TITLE -> SearchResultTitleViewHolder(
                    SearchHeaderTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    R.string.filter_type_page
            )
            TYPE_NO_RESULT -> {
                val binding = SearchHeaderNoResultsSugestionBinding.inflate(LayoutInflater.from(parent.context),
                        parent, false)
                SearchResultNormalViewHolder(binding)
            }
            TYPE_FOOTER_VIEW_ALL -> SearchResultAllViewHolder(
                    SearchFooterViewAllBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    SearchPages.PAGE_PAGE, mFragmentControl
            )
            // Each time this holder is created, a new SearchViewAllAdapter replaces
            // mFooterAdapter. It gets no data until the footer is bound.
            TYPE_VIEW_OTHER_RESULT -> {
                val view = ViewUtil.inflateView(R.layout.search_footer_view_other_result, parent)
                view.findViewById<RecyclerView>(R.id.rvContent).layoutManager = LinearLayoutManager(view.context)
                mFooterAdapter = SearchViewAllAdapter(mFragmentControl)
                object : RecyclerView.ViewHolder(view) {

                }
            }
            else -> PageResultViewHolder(
                    SearchPageResultItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_FOOTER_VIEW_ALL -> {
                val footer = holder as SearchResultAllViewHolder
                footer.setText(Edmodo.getStringById(R.string.view_all_result_for_pages))
            }

            TYPE_TITLE -> {
                // The title reflects mTotalCount at bind time, so it changes only after
                // setTotalCount has renotified the rows.
                if (mTotalCount > 0) {
                    (holder as SearchResultTitleViewHolder).setText(R.string.search_tab_page)
                } else {
                    (holder as SearchResultTitleViewHolder).setText(R.string.search_title_no_result)
                }
            }

            TYPE_RESULT_COUNT -> {
                val countViewHolder = holder as SearchResultCountViewHolder
                countViewHolder.setText(
                        Edmodo.getQuantityString(R.plurals.search_total_count, mTotalCount, mTotalCount)
                )
                // This adapter always hides the filter control on the count header.
                countViewHolder.showFilter(false)
            }

            TYPE_NO_RESULT -> {
            }
            TYPE_VIEW_OTHER_RESULT -> {
                // The footer's data is the list of titles that setTotalCount passed to
                // addFooterItem. It is found by view type, not by position.
                val realItem =
                        getRealItem(getFooterPositionByType(getItemViewType(position)))
                if (realItem is List<*> && mFooterAdapter != null) {
                    // Only SearchPageTitle elements are copied. If the item is not a List, the
                    // footer adapter keeps its previous contents.
                    mFooterAdapter?.list = ArrayList<SearchPageTitle>().apply {
                        (realItem as List<Any>).forEach {
                            if (it is SearchPageTitle) {
                                add(it)
                            }
                        }
                    }
                }
                // The nested RecyclerView gets the adapter again on every bind, because a recycled
                // view may still hold an older instance.
                holder.itemView.findViewById<RecyclerView>(R.id.rvContent).adapter = mFooterAdapter
            }

            else -> {
                val item = getItem(position)
                // A body item that is not a PageResult leaves the holder showing whatever it
                // showed before.
                if (item is PageResult) {
                    (holder as PageResultViewHolder).setData(item)
                }
            }
        }
    }

    /**
     * Example: with a count of 0, the no-result header is added and the title header is removed.
     * If the other tabs are A and B and only A passes hasPage, the footer lists just A. With a
     * count of 5, the no-result header and the footer are removed and the title header comes back.
     */
    override fun setTotalCount(totalCount: Int) {
        mTotalCount = totalCount
        if (totalCount <= 0) {
            addHeaderItem(TYPE_NO_RESULT, null)
            val titles = mutableListOf<SearchPageTitle>()
            // Every tab except the pages tab is offered, but only those the fragment control
            // actually has are kept.
            for (page in SearchPages.getPagesExcept(SearchPages.PAGE_PAGE)) {
                if (mFragmentControl.hasPage(page)) {
                    titles.add(SearchPageTitle(page, mFragmentControl.getFilterTitleRes(page)))
                }
            }
            addFooterItem(TYPE_VIEW_OTHER_RESULT, titles)
            removeHeaderItem(TYPE_TITLE)
        } else {
            removeHeaderItem(TYPE_NO_RESULT)
            removeFooterItem(TYPE_VIEW_OTHER_RESULT)
            addHeaderItem(TYPE_TITLE, null)
        }
        // The count header is renotified so its plural text and the title pick up the new
        // mTotalCount.
        notifyItemChanged(getHeaderPositionByType(TYPE_RESULT_COUNT))
    }
}
