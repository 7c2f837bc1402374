/*
 * Builds and binds the rows of a resource search results list. Rows are headers, footers and
 * resource items, keyed by view type. setTotalCount rebuilds the header and footer set from the
 * result count: no results adds a suggestion header and a footer linking to other search pages,
 * while a positive count adds a title header. Filter, org-only and page lookups go through the
 * shared fragment control. onResourceSaved runs on the main thread through EventBus and marks
 * matching resource rows as saved.
 */
package com.edmodo.app.page.search.view

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.SearchFooterViewAllBinding
import com.edmodo.androidlibrary.databinding.SearchHeaderNoResultsSugestionBinding
import com.edmodo.androidlibrary.databinding.SearchHeaderOrgSwitchBinding
import com.edmodo.androidlibrary.databinding.SearchHeaderResultCountBinding
import com.edmodo.androidlibrary.databinding.SearchHeaderTitleBinding
import com.edmodo.androidlibrary.databinding.SearchResourceItemBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.search.ResourceResult
import com.edmodo.app.model.datastructure.search.SearchResult
import com.edmodo.app.page.search.data.SearchPageTitle
import com.edmodo.app.page.search.data.SearchPages
import com.edmodo.app.page.search.fragment.IFragmentControl
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.adapter.IEdmRecyclerAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResourceResultsAdapter(
    selector: IFragmentControl, activity: Activity, listener: BaseRecyclerAdapter.BaseRecyclerAdapterListener?
) : SearchResultsAdapter(selector, activity, listener) {
    /**
     * The org-resource switch header is added only when the session has a non-empty enterprise
     * account name and the private-search A/B flag is on; otherwise the list gets no switch row.
     */
    fun addOrgResourceSwitchHeader() {
        if (!TextUtils.isEmpty(Session.getEnterpriseAccountName()) && ABTestUtils.isSearchPrivateEnable()) {
            addHeaderItem(TYPE_ORG_RESOURCE_SWITCH, null)
        }
    }

    override fun onCreateItemViewHolder(viewGroup: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Each known view type gets its own binding and holder; any type not listed here, such as
        // a plain result row, falls through to the resource item holder.
        when (type) {
            TYPE_FOOTER_VIEW_ALL -> {
                val binding = SearchFooterViewAllBinding.inflate(
                    LayoutInflater.from(viewGroup.context), viewGroup, false
                )
                holder = SearchResultAllViewHolder(
                    binding,
                    SearchPages.PAGE_RESOURCES, mFragmentControl
                )
            }

            TYPE_TITLE -> {
                val binding = SearchHeaderTitleBinding.inflate(
                    LayoutInflater.from(viewGroup.context), viewGroup, false
                )
                holder = SearchResultTitleViewHolder(
                    binding,
                    R.string.filter_type_people
                )
            }

            TYPE_NO_RESULT -> {
                val normalBinding = SearchHeaderNoResultsSugestionBinding.inflate(
                    LayoutInflater.from(viewGroup.context), viewGroup, false
                )
                holder = SearchResultNormalViewHolder(normalBinding)
            }

            TYPE_RESULT_COUNT -> {
                val countBinding = SearchHeaderResultCountBinding.inflate(
                    LayoutInflater.from(viewGroup.context), viewGroup, false
                )
                // Clicking the count header hands the clicked view to the fragment control, which
                // shows the filter.
                holder = SearchResultCountViewHolder(countBinding, View.OnClickListener { view ->
                    mFragmentControl.showFilter(
                        view
                    )
                })
            }

            TYPE_ORG_RESOURCE_SWITCH -> {
                val orgBinding = SearchHeaderOrgSwitchBinding.inflate(
                    LayoutInflater.from(viewGroup.context), viewGroup, false
                )
                // The switch starts from the fragment's current org-only state, and each toggle
                // forwards the new checked value back to the fragment control.
                holder = SearchResultOrgSwitchViewHolder(
                    orgBinding,
                    mFragmentControl.isOnlyShowOrgResource(),
                    CompoundButton.OnCheckedChangeListener { compoundButton, isChecked ->
                        mFragmentControl.onlyShowOrgResource(
                            isChecked
                        )
                    })
            }

            TYPE_VIEW_OTHER_RESULT -> {
                val footerView = ViewUtil.inflateView(
                    R.layout.search_footer_view_other_result,
                    viewGroup
                )
                // The nested list gets a vertical LinearLayoutManager here, but its adapter is
                // attached only at bind time.
                val rvContent = footerView.findViewById<RecyclerView>(R.id.rvContent)
                rvContent.layoutManager = LinearLayoutManager(footerView.context)
                // A fresh SearchViewAllAdapter replaces mFooterAdapter each time this holder is
                // created; onBindItemViewHolder fills it and attaches it to rvContent.
                mFooterAdapter = SearchViewAllAdapter(mFragmentControl)
                holder = object : RecyclerView.ViewHolder(footerView) {}
            }

            else -> {
                val resourceBinding = SearchResourceItemBinding.inflate(
                    LayoutInflater.from(viewGroup.context), viewGroup, false
                )
                holder = ResourceResultsViewHolder(resourceBinding)
            }

        }
        return holder
    }

    override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, index: Int) {
        val type = getItemViewType(index)
        if (type == TYPE_FOOTER_VIEW_ALL) {
            val holder = viewHolder as SearchResultAllViewHolder
            holder.setText(Edmodo.getStringById(R.string.view_all_result_for_resources))
        } else if (type == TYPE_TITLE) {
            // A positive mTotalCount shows the resource tab label; zero or a negative count shows
            // the no-result title instead.
            if (mTotalCount > 0) {
                (viewHolder as SearchResultTitleViewHolder).setText(
                    R.string.search_tab_resource
                )
            } else {
                (viewHolder as SearchResultTitleViewHolder).setText(
                    R.string.search_title_no_result
                )
            }
        } else if (type == TYPE_RESULT_COUNT) {
            val holder = viewHolder as SearchResultCountViewHolder
            holder.setText(
                Edmodo.getQuantityString(
                    R.plurals.search_total_count, mTotalCount,
                    mTotalCount
                )
            )
            // In org-only mode the filter button is hidden; otherwise its visibility follows the
            // search-filter A/B flag.
            if (mFragmentControl.isOnlyShowOrgResource()) {
                holder.showFilter(false)
            } else {
                holder.showFilter(ABTestUtils.isSearchFilterEnable())
            }
        } else if (type == TYPE_ORG_RESOURCE_SWITCH || type == TYPE_NO_RESULT) {
            // NOTE don't need to bind data later.
        } else if (type == TYPE_VIEW_OTHER_RESULT) {
            // The footer's stored data is the page list built in setTotalCount. Only
            // SearchPageTitle elements are passed on, so any other element type is dropped.
            val discover = getRealItem(getFooterPositionByType(type))
            if (discover is List<*>) {
                val pages = discover
                    .filterIsInstance<SearchPageTitle>()
                    .toList()
                mFooterAdapter?.setList(pages)
            }
            val rvContent = viewHolder.itemView.findViewById<RecyclerView>(R.id.rvContent)
            // The adapter is reattached on every bind, so the nested list uses whatever
            // mFooterAdapter currently holds.
            rvContent.adapter = mFooterAdapter
        } else {
            val discover = getItem(index)
            // Rows whose item is not a ResourceResult are left unbound.
            if (discover is ResourceResult) {
                (viewHolder as ResourceResultsViewHolder).setData(discover)
            }
        }
    }

    override fun setTotalCount(totalCount: Int) {
        mTotalCount = totalCount
        // Example: a totalCount of 0 adds the no-result header and the other-pages footer and
        // removes the title. A totalCount of 12 removes both of those rows and adds the title.
        if (totalCount <= 0) {
            addHeaderItem(TYPE_NO_RESULT, null)
            // Every search page except resources is kept only if the fragment has it, and is
            // paired with its filter title resource so the footer can label it.
            val discover = SearchPages.getPagesExcept(SearchPages.PAGE_RESOURCES).filter { page ->
                mFragmentControl.hasPage(
                    page
                )
            }.map { page ->
                SearchPageTitle(
                    page,
                    mFragmentControl.getFilterTitleRes(page)
                )
            }.toList()
            addFooterItem(TYPE_VIEW_OTHER_RESULT, discover)
            removeHeaderItem(TYPE_TITLE)
        } else {
            removeHeaderItem(TYPE_NO_RESULT)
            removeFooterItem(TYPE_VIEW_OTHER_RESULT)
            addHeaderItem(TYPE_TITLE, null)
        }
        // After the header changes, the result-count header is found by type and notified, so its
        // count text and filter visibility rebind with the new total.
        var orgSwitchId = getHeaderPositionByType(TYPE_RESULT_COUNT)
        notifyItemChanged(orgSwitchId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResourceSaved(event: SubscribeEvent.ResourceSaved) {
        // The filter collects every current item that is a ResourceResult whose id equals the
        // saved resource's id.
        val map = filter(object : IEdmRecyclerAdapter.DataFilter<SearchResult> {
            override fun check(searchResult: SearchResult): Boolean {
                return searchResult is ResourceResult && searchResult.id == event.resourceId
            }
        })
        // Each match gets isSavedLibrary set and is passed back through update under the same key,
        // so its row redraws with the saved state.
        for (entry in map.entries) {
            val searchResult = entry.value
            if (searchResult is ResourceResult) {
                searchResult.isSavedLibrary = true
            }
            update(entry.key, entry.value)
        }
    }
}
