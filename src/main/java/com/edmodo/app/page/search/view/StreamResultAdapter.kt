/*
 * Shows message results on the search page. It adds search-only header and footer rows around the
 * message rows that StreamAdapter handles. A title header is added at construction. setTotalCount
 * then chooses between two layouts: the count and title rows, or a no-result row plus a footer
 * listing the other search pages. onCreateItemViewHolder and onBindItemViewHolder dispatch on the
 * view-type constants. Some search rows return early and are never tagged with the stream source.
 * Footer page titles travel as the footer item's data and are pushed into a nested
 * SearchViewAllAdapter at bind time.
 */
package com.edmodo.app.page.search.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.SearchFooterViewAllBinding
import com.edmodo.androidlibrary.databinding.SearchHeaderNoResultsSugestionBinding
import com.edmodo.androidlibrary.databinding.SearchHeaderResultCountBinding
import com.edmodo.androidlibrary.databinding.SearchHeaderTitleBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.model.datastructure.stream.StreamMessage
import com.edmodo.app.page.search.data.SearchPageTitle
import com.edmodo.app.page.search.data.SearchPages
import com.edmodo.app.page.search.fragment.IFragmentControl
import com.edmodo.app.page.search.fragment.ISearchAdapter
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.hashtag.HashtagDetailCardViewHolder
import com.edmodo.app.page.stream.list.StreamAdapter
import com.edmodo.app.page.stream.views.BaseMessageViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class StreamResultAdapter(private val mFragmentControl: IFragmentControl, listener: BaseRecyclerAdapter.BaseRecyclerAdapterListener?, callback: MessageCallback?) : StreamAdapter(listener, callback), ISearchAdapter {
    /**
     * Last count given to setTotalCount. It is 0 until that call, so a title bound earlier shows
     * the no-result text.
     */
    private var mTotalCount: Int = 0
    private var mTitleStyle: Int = ISearchAdapter.STYLE_COUNT
    /**
     * Created each time a TYPE_VIEW_OTHER_RESULT holder is made. It is filled and attached only
     * when that row is bound.
     */
    private var mFooterAdapter: SearchViewAllAdapter? = null

    /**
     * Search row types. They must differ from every other type this adapter dispatches on, or the
     * wrong holder would be built.
     */
    companion object {
        const val TYPE_VIEW_ALL: Int = 2125
        const val TYPE_RESULT_COUNT: Int = 2126
        const val TYPE_TITLE: Int = 2127
        const val TYPE_NO_RESULT: Int = 2128
        const val TYPE_VIEW_OTHER_RESULT: Int = 2129
    }

    /**
     * The title row exists before any count is known. setTotalCount later removes it for empty
     * results or adds it back.
     */
    init {
        addHeaderItem(TYPE_TITLE, null)
    }

    /**
     * Optional. Without this call there is no count row, and the notify in setTotalCount targets
     * whatever position the lookup returns.
     */
    fun addResultCountHeader() {
        addHeaderItem(TYPE_RESULT_COUNT, null)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder

        when (viewType) {
            TYPE_HASHTAG_DETAIL_ON_SEARCH_RESULT_PAGE -> { // hashtag detail card
                val view = ViewUtil.inflateView(R.layout.search_message_hashtag_detail, parent)
                holder = HashtagDetailCardViewHolder(view, mHashtagDetailCardViewListener)
            }
            // Returns early, so the keyword rule and the streamFrom tag below are skipped. The
            // same holds for the title, no-result and other-results rows.
            TYPE_VIEW_ALL -> {
                val binding = SearchFooterViewAllBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                holder = SearchResultAllViewHolder(binding, SearchPages.PAGE_POST, mFragmentControl)
                return@onCreateItemViewHolder holder
            }
            TYPE_RESULT_COUNT -> {
                val binding = SearchHeaderResultCountBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                holder = SearchResultCountViewHolder(binding, View.OnClickListener { view -> mFragmentControl.showFilter(view) })
            }
            TYPE_TITLE -> {
                val binding = SearchHeaderTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                holder = SearchResultTitleViewHolder(binding, R.string.filter_type_messages)
                return@onCreateItemViewHolder holder
            }
            TYPE_NO_RESULT -> {
                val binding = SearchHeaderNoResultsSugestionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                holder = SearchResultNormalViewHolder(binding)
                return@onCreateItemViewHolder holder
            }
            // The nested list gets its layout manager here but its adapter only in
            // onBindItemViewHolder. A plain anonymous holder is enough because binding reaches the
            // RecyclerView through itemView.
            TYPE_VIEW_OTHER_RESULT -> {
                val view = ViewUtil.inflateView(R.layout.search_footer_view_other_result, parent)
                val rvResult = view.findViewById<RecyclerView>(R.id.rvContent)
                rvResult.layoutManager = LinearLayoutManager(view.context)
                mFooterAdapter = SearchViewAllAdapter(mFragmentControl)
                holder = object : ViewHolder(view) {}
                return@onCreateItemViewHolder holder
            }
            else -> {
                val view = ViewUtil.inflateView(R.layout.search_stream_results_item, parent)
                holder = StreamResultViewHolder(view, mCallback, mViewStatus)
            }
        }

        // Only message holders highlight the search keyword. Other holders reaching this point,
        // such as the count and hashtag rows, skip it.
        if (holder is BaseMessageViewHolder) {
            holder.setKeywordRule(mKeywordRule)
        }

        // Tags the row with the stream source the callback reports. Only holders that did not
        // return early reach this step.
        if (mCallback != null) {
            holder.itemView.tag = mCallback!!.streamFrom
        }

        return holder
    }

    override fun onBindItemViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_VIEW_ALL -> {
                (holder as SearchResultAllViewHolder).setText(Edmodo.getStringById(R.string.view_all_result_for_posts))
            }
            TYPE_RESULT_COUNT -> {
                val countHolder = holder as SearchResultCountViewHolder
                // mTotalCount is used both to pick the plural form and as the format argument; for
                // example, 1 picks the singular form and prints "1".
                countHolder.setText(Edmodo.getQuantityString(R.plurals.search_total_count, mTotalCount, mTotalCount))
                countHolder.showFilter(true)
            }
            TYPE_TITLE -> {
                if (mTotalCount > 0) {
                    (holder as SearchResultTitleViewHolder).setText(R.string.search_tab_posts)
                } else {
                    (holder as SearchResultTitleViewHolder).setText(R.string.search_title_no_result)
                }
            }
            TYPE_NO_RESULT -> {
            }
            TYPE_VIEW_OTHER_RESULT -> {
                // The footer's data is the page list that setTotalCount passed to addFooterItem.
                // It is looked up by type rather than taken from the bound position.
                val footerPosition = getFooterPositionByType(TYPE_VIEW_OTHER_RESULT)
                val obj = getRealItem(footerPosition)
                if (obj is List<*> && mFooterAdapter != null) {
                    // Keeps only SearchPageTitle entries, so stray items in the list are dropped
                    // rather than cast.
                    val pagesList = obj.filterIsInstance(SearchPageTitle::class.java)
                    mFooterAdapter?.setList(pagesList)
                }

                val rvContent = holder.itemView.findViewById<RecyclerView>(R.id.rvContent)
                rvContent.adapter = mFooterAdapter
            }
            TYPE_HASHTAG_DETAIL_ON_SEARCH_RESULT_PAGE -> { // hashtag detail card
                // The safe cast means a non-Topic item reaches setData as null.
                val topic = getRealItem(position) as? Topic
                (holder as HashtagDetailCardViewHolder).setData(topic)
            }
            else -> {
                // Message rows carry a StreamMessage wrapper, and the holder binds its inner item.
                val message = getItem(position) as? StreamMessage
                if (message != null && holder is StreamResultViewHolder) {
                    holder.setItem(message.item)
                }
            }
        }
    }

    /**
     * Example: 0 gives a no-result header and a footer linking to pages other than posts, with the
     * title removed. 12 removes both of those, restores the title, and refreshes the count row.
     */
    override fun setTotalCount(count: Int) {
        mTotalCount = count

        if (count <= 0) {
            addHeaderItem(TYPE_NO_RESULT, null)

            val pageList = arrayListOf<SearchPageTitle>()
            // Only pages the fragment control reports as present are offered, each with its filter
            // title resource.
            for (page in SearchPages.getPagesExcept(SearchPages.PAGE_POST)) {
                if (mFragmentControl.hasPage(page)) {
                    pageList.add(SearchPageTitle(page, mFragmentControl.getFilterTitleRes(page)))
                }
            }

            addFooterItem(TYPE_VIEW_OTHER_RESULT, pageList)

            removeHeaderItem(TYPE_TITLE)
        } else {
            removeHeaderItem(TYPE_NO_RESULT)

            removeFooterItem(TYPE_VIEW_OTHER_RESULT)

            addHeaderItem(TYPE_TITLE, null)
        }

        notifyItemChanged(getHeaderPositionByType(TYPE_RESULT_COUNT))
    }

    /**
     * Only stores the style and redraws the title row; the title bind above does not read
     * mTitleStyle.
     */
    override fun setStyle(style: Int) {
        mTitleStyle = style

        notifyItemChanged(getHeaderPositionByType(TYPE_TITLE))
    }
}
