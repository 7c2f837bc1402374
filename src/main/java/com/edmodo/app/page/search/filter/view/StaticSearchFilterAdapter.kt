/*
 * Shows search filters grouped by group name, with one selected filter per group like a radio set.
 * The selection lives in mSelectMap keyed by group name. It is seeded in init and replaced on
 * child clicks. It is reported to mListener as the whole set of choices, and read back as each
 * child row is bound to set its checked state.
 */
package com.edmodo.app.page.search.filter.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.edmodo.androidlibrary.databinding.SearchFilterChildItemViewBinding
import com.edmodo.androidlibrary.databinding.SearchFilterGroupItemViewBinding
import com.edmodo.app.page.search.data.SearchFilter
import com.edmodo.app.widget.adapter.BaseGroupRecyclerAdapter

class StaticSearchFilterAdapter(
    filters: List<SearchFilter?>?,
    selects: List<SearchFilter?>?,
    private val mListener: OnSelectsChangeListener?
) : BaseGroupRecyclerAdapter<StaticSearchFilterGroup, StaticSearchFilterGroupViewHolder,  StaticSearchFilterChildViewHolder>(StaticSearchFilterGroup.groupByGroupName(filters).toMutableList()), BaseGroupRecyclerAdapter.OnChildClickListener {
    /**
     * Holds at most one filter per group name; it may also hold entries from selects whose group
     * has no filters in this adapter.
     */
    private val mSelectMap: MutableMap<String, SearchFilter> = HashMap<String, SearchFilter>()

    init {
        this.onChildClickListener = this

        // the first filter of each group is selected by default
        val groupCount = getGroupCount()
        for (i in 0 until groupCount) {
            // Index 0 always exists because groupByGroupName creates a group only while adding a
            // filter to it.
            val searchFilter: SearchFilter = getGroup(i).filters[0]
            mSelectMap[searchFilter.groupName] = searchFilter
        }

        // The given selects override the defaults; if two share a group name, the later one wins.
        if (selects?.isNotEmpty() == true) {
            for (searchFilter in selects.filterNotNull()) {
                mSelectMap[searchFilter.groupName] = searchFilter
            }
        }
    }

    override fun onChildClick(itemView: View, groupPosition: Int, childPosition: Int) {
        val groupName: String = getGroup(groupPosition).name
        val filter: SearchFilter = getGroup(groupPosition).filters[childPosition]

        mSelectMap.put(groupName, filter)
        // values is a live view of the map, so a listener that keeps it sees later changes.
        mListener?.onSelectsChange(mSelectMap.values)
        // A full refresh is needed so the previously checked child in the same group is redrawn
        // unchecked.
        notifyDataSetChanged()
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup): StaticSearchFilterGroupViewHolder {
        val binding = SearchFilterGroupItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StaticSearchFilterGroupViewHolder(binding)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup): StaticSearchFilterChildViewHolder {
        val binding = SearchFilterChildItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StaticSearchFilterChildViewHolder(binding)
    }

    override fun onBindGroupViewHolder(holder: StaticSearchFilterGroupViewHolder, groupPosition: Int) {
        holder.setData(getGroup(groupPosition))
    }

    override fun onBindChildViewHolder(holder: StaticSearchFilterChildViewHolder, groupPosition: Int, childPosition: Int) {
        val filter: SearchFilter = this.getGroup(groupPosition).filters[childPosition]
        // Compared with equals against the group's current selection.
        val checked: Boolean = filter == mSelectMap[filter.groupName]
        holder.setData(filter)
        holder.setChecked(checked)
    }

    override fun getChildCount(group: StaticSearchFilterGroup): Int {
        return group.filters.size
    }

    interface OnSelectsChangeListener {
        fun onSelectsChange(selects: Collection<SearchFilter>)
    }
}
