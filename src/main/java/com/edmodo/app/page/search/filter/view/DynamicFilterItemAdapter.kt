/*
 * Shows a tree of SearchFilter.Facets as a flat, indented list where branches fold and unfold, and
 * keeps parent check states in step with their children. mShowFacts holds the visible rows in
 * depth-first order; addShowFacets fills it, and onFoldChange rebuilds it when a row's fold flag
 * flips. Row holders call back into this adapter through ICheckChangeListener. The adapter updates
 * the ancestors, redraws every row, and then forwards the event to mListener.
 */
package com.edmodo.app.page.search.filter.view

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.search.SearchFilter
import com.edmodo.app.page.search.fragment.ICheckChangeListener
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class DynamicFilterItemAdapter(
        var mListener: ICheckChangeListener?
) : BaseRecyclerAdapter<SearchFilter.Facets>(), ICheckChangeListener {

    /**
     * Holds only the visible rows and leaves folded descendants out, so indexes here are
     * RecyclerView positions.
     */
    private val mShowFacts: MutableList<SearchFilter.Facets> = ArrayList()

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DynamicFilterItemViewHolder(ViewUtil.inflateView(R.layout.search_filter_item_holder, parent), this)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DynamicFilterItemViewHolder).setData(mShowFacts[position])
    }

    override fun onCheckChange(facets: SearchFilter.Facets?, checked: Boolean) {
        setChecked(facets, checked)
        // Redraws everything because ancestors several rows away may have changed.
        notifyDataSetChanged()
        mListener?.onCheckChange(facets, checked)
    }

    // Propagates the check state upwards: a parent becomes active once all its available children are active.
    private fun setChecked(facets: SearchFilter.Facets?, checked: Boolean) {
        // Searches only the visible rows for the one whose child list holds this facet.
        val parent = mShowFacts.find {
            it.facets?.contains(facets) == true
        }

        parent?.apply {
            if (checked && !this.active) {
                this.facets?.let { children ->
                    children.forEach {
                        if (it != null && it.available && !it.active) {
                            // This returns from setChecked itself, since forEach is inline, so one
                            // available child that is still inactive leaves the parent and every
                            // higher ancestor unchanged. Null and unavailable children are
                            // ignored: a parent P with children X (available) and Y (unavailable)
                            // becomes active as soon as X is checked.
                            return
                        }
                    }
                    this.active = true
                    setChecked(this, true)
                }
            } else if (!checked && this.active) {
                this.active = false
                setChecked(this, false)
            }
        }
    }

    override fun getItemCount(): Int {
        return mShowFacts.size
    }

    /**
     * Appends to the rows already shown; null or empty input leaves both the list and the view
     * untouched.
     */
    fun addShowFacets(items: List<SearchFilter.Facets>?) {
        if (items.isNullOrEmpty()) {
            return
        }

        val showList = addFacets(items)
        mShowFacts.addAll(showList)

        notifyDataSetChanged()
    }

    /**
     * Works depth-first, adding each facet's descendants only while that facet is unfolded. For A
     * (unfolded) with children B (folded, with child D) and C, the result is A, B, C.
     */
    private fun addFacets(items: List<SearchFilter.Facets>?): List<SearchFilter.Facets> {
        val itemList = ArrayList<SearchFilter.Facets>()
        items?.filterNotNull()?.forEach {
            itemList.add(it)

            if (!it.fold) {
                itemList.addAll(addFacets(it.facets))
            }
        }
        return itemList
    }

    override fun clear() {
        mShowFacts.clear()

        super.clear()
    }

    override fun onFoldChange(facets: SearchFilter.Facets?) {
        facets?.apply {
            // Edits a copy and swaps it in whole before redrawing.
            val newList = ArrayList(mShowFacts)
            if (this.fold) {
                // Removes descendants at every depth, including ones under children that are
                // already folded; remove ignores rows that are not in the list.
                foldFacets(newList, this.facets)
            } else {
                // Inserts the children after the parent, and the descendants of any unfolded
                // child below it.
                unFoldFacets(newList, this.facets, newList.indexOf(this))
            }
            mShowFacts.clear()
            mShowFacts.addAll(newList)
            notifyDataSetChanged()
            mListener?.onFoldChange(this)
        }
    }

    private fun foldFacets(fullList: MutableList<SearchFilter.Facets>, foldList: List<SearchFilter.Facets>?) {
        foldList?.filterNotNull()?.forEach {
            fullList.remove(it)
            foldFacets(fullList, it.facets)
        }
    }

    /**
     * Returns the index of the last inserted row, so the next sibling goes after a child's own
     * descendants. With the parent at index 2 and children B (unfolded, with child D) and C, B
     * lands at 3, D at 4 and C at 5.
     */
    private fun unFoldFacets(fullList: MutableList<SearchFilter.Facets>, unfoldList: List<SearchFilter.Facets>?, startIndex: Int): Int {
        var index = startIndex
        unfoldList?.filterNotNull()?.forEach {
            index += 1
            fullList.add(index, it)
            if (!it.fold) {
                index = unFoldFacets(fullList, it.facets, index)
            }
        }
        return index
    }
}
