/*
 * Lists the top-level SearchFilter.Filter groups, and each group is drawn by a
 * DynamicSearchFilterView that receives the shared listener. clearCheck sets every facet in every
 * group to inactive and redraws only the groups where a value actually changed.
 */
package com.edmodo.app.page.search.filter.view

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.search.SearchFilter
import com.edmodo.app.page.search.fragment.ICheckChangeListener
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class DynamicSearchFilterAdapter(filters: List<SearchFilter.Filter>?, private val mListener: ICheckChangeListener?) : BaseRecyclerAdapter<SearchFilter.Filter>() {

    init {
        add(filters)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DynamicSearchFilterView(ViewUtil.inflateView(R.layout.search_filter_holder, parent), mListener)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DynamicSearchFilterView).setData(list[position])
    }

    /**
     * A group whose facets are all already inactive gets no notification.
     */
    fun clearCheck() {
        val size = list.size
        for (i in 0 until size) {
            val item = list[i]
            val facets = item.facets
            var isCheck = false
            if (facets != null) {
                for (facet in facets) {
                    // The call runs before its result is checked, so every facet is cleared even
                    // after an earlier one has reported a change.
                    if (recursionActive(facet, false)) {
                        isCheck = true
                    }
                }
            }
            if (isCheck) {
                notifyItemChanged(i)
            }
        }
    }

    /**
     * Sets the facet and all of its descendants to the given value and returns true if any of them
     * held a different value. For A active with child B inactive, clearing returns true because of
     * A.
     */
    private fun recursionActive(facet: SearchFilter.Facets?, active: Boolean): Boolean {
        var isCheck = false
        if (facet != null) {
            if (active != facet.active) {
                isCheck = true
            }
            facet.active = active
            val facets = facet.facets

            if (facets != null) {
                for (child in facets) {
                    // Each child is recursed unconditionally, so the whole subtree is reset
                    // whatever the earlier results were.
                    if (recursionActive(child, active)) {
                        isCheck = true
                    }
                }
            }
        }
        return isCheck
    }
}
