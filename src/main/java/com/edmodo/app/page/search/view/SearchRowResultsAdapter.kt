/*
 * Builds every header and footer type, plus one plain row type for the results, for a single
 * search page given by mPage. setTotalCount switches between the list for results and the list for
 * no results. With no results, the title header gives way to a suggestion header and a footer that
 * lists the other search pages. The footer's inner list is fed by mFooterAdapter, which the footer
 * holder creates and the footer bind fills. Subclasses supply only what a tapped row opens.
 */
package com.edmodo.app.page.search.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.SearchFooterViewAllBinding
import com.edmodo.androidlibrary.databinding.SearchHeaderNoResultsSugestionBinding
import com.edmodo.androidlibrary.databinding.SearchHeaderResultCountBinding
import com.edmodo.androidlibrary.databinding.SearchHeaderTitleBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.search.SearchResult
import com.edmodo.app.page.search.data.SearchPageTitle
import com.edmodo.app.page.search.data.SearchPages
import com.edmodo.app.page.search.fragment.IFragmentControl
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.util.ImageUtil

/**
 * Results of one search page shown as plain rows (picture, title, description), with the same
 * headers and footers as the other result lists: count 2002, title 2004, view all 2005, no result
 * 2006, other results 2007. A tap on a row goes to onResultClick.
 */
abstract class SearchRowResultsAdapter(
    private val mPage: SearchPages,
    private val mViewAllTextRes: Int,
    selector: IFragmentControl, activity: Activity,
    listener: BaseRecyclerAdapter.BaseRecyclerAdapterListener?
) : SearchResultsAdapter(selector, activity, listener) {

    protected abstract fun onResultClick(result: SearchResult)

    /**
     * Any view type that is not a header or footer type falls through to a result row.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_RESULT_COUNT -> SearchResultCountViewHolder(
                SearchHeaderResultCountBinding.inflate(inflater, parent, false),
                View.OnClickListener { v -> mFragmentControl.showFilter(v) })
            TYPE_TITLE -> SearchResultTitleViewHolder(
                SearchHeaderTitleBinding.inflate(inflater, parent, false), mFragmentControl.getFilterTitleRes(mPage))
            TYPE_NO_RESULT -> SearchResultNormalViewHolder(
                SearchHeaderNoResultsSugestionBinding.inflate(inflater, parent, false))
            TYPE_FOOTER_VIEW_ALL -> SearchResultAllViewHolder(
                SearchFooterViewAllBinding.inflate(inflater, parent, false), mPage, mFragmentControl)
            TYPE_VIEW_OTHER_RESULT -> {
                // The footer hosts its own vertical list of pages, so it needs a plain holder and
                // a layout manager of its own.
                val view = ViewUtil.inflateView(R.layout.search_footer_view_other_result, parent)
                view.findViewById<RecyclerView>(R.id.rvContent).layoutManager = LinearLayoutManager(view.context)
                // A new adapter replaces the shared field each time this footer holder is created;
                // the bind below fills whichever adapter is current.
                mFooterAdapter = SearchViewAllAdapter(mFragmentControl)
                object : RecyclerView.ViewHolder(view) {}
            }
            else -> RowViewHolder(ViewUtil.inflateView(R.layout.search_result_item, parent))
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_FOOTER_VIEW_ALL -> (holder as SearchResultAllViewHolder).setText(Edmodo.getStringById(mViewAllTextRes))
            TYPE_TITLE -> (holder as SearchResultTitleViewHolder).setText(
                if (mTotalCount > 0) mFragmentControl.getFilterTitleRes(mPage) else R.string.search_title_no_result)
            TYPE_RESULT_COUNT -> (holder as SearchResultCountViewHolder).apply {
                // The count picks the plural form and is also the number shown, e.g. 1 gives the
                // singular form and 5 the plural.
                setText(Edmodo.getQuantityString(R.plurals.search_total_count, mTotalCount, mTotalCount))
                // Hidden every time, so the filter button never shows on these row lists.
                showFilter(false)
            }
            TYPE_NO_RESULT -> {}
            TYPE_VIEW_OTHER_RESULT -> {
                // The footer's data is the list of page titles added in setTotalCount; it is
                // erased to Any, so it is cast back and filtered by element type.
                val titles = getRealItem(getFooterPositionByType(TYPE_VIEW_OTHER_RESULT))
                // A missing or foreign footer item leaves the page list empty.
                mFooterAdapter?.list = (titles as? List<*>)?.filterIsInstance<SearchPageTitle>() ?: emptyList()
                holder.itemView.findViewById<RecyclerView>(R.id.rvContent).adapter = mFooterAdapter
            }
            else -> getItem(position)?.let { (holder as RowViewHolder).setData(it) }
        }
    }

    /**
     * No result: a suggestion header and the other pages of the search; otherwise the title.
     */
    override fun setTotalCount(totalCount: Int) {
        // Stored before the header is redrawn, because the count header reads mTotalCount when it
        // binds.
        mTotalCount = totalCount
        if (totalCount <= 0) {
            addHeaderItem(TYPE_NO_RESULT, null)
            // E.g. an empty people search offers the other pages that the fragment control has,
            // each under its filter title; the current page is left out.
            addFooterItem(TYPE_VIEW_OTHER_RESULT, SearchPages.getPagesExcept(mPage)
                .filter { mFragmentControl.hasPage(it) }
                .map { SearchPageTitle(it, mFragmentControl.getFilterTitleRes(it)) })
            removeHeaderItem(TYPE_TITLE)
        } else {
            removeHeaderItem(TYPE_NO_RESULT)
            removeFooterItem(TYPE_VIEW_OTHER_RESULT)
            addHeaderItem(TYPE_TITLE, null)
        }
        // The count header stays in both cases and is only redrawn with the new number.
        notifyItemChanged(getHeaderPositionByType(TYPE_RESULT_COUNT))
    }

    inner class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivThumb: ImageView = itemView.findViewById(R.id.ivThumb)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        private val tvDescription: TextView = itemView.findViewById(R.id.tvDescription)
        /**
         * Null until the first bind, so a tap before that does nothing.
         */
        private var mResult: SearchResult? = null

        init {
            itemView.setOnClickListener {
                mResult?.let {
                    // The tracking event is sent first, then the subclass opens the result.
                    sendMixpanelTrackingEvent(it)
                    onResultClick(it)
                }
            }
        }

        fun setData(result: SearchResult) {
            mResult = result
            tvTitle.text = result.searchResultTitle
            tvDescription.text = result.searchResultDescription
            // The result's default image resource is the fallback when it has no thumbnail.
            ImageUtil.loadImage(itemView.context, result.searchResultThumb, result.defaultImageResourceId,
                ImageView.ScaleType.CENTER_CROP, ivThumb)
        }
    }
}
