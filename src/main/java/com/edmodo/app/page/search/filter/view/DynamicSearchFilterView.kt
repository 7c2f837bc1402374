/*
 * Binds one search filter category as a foldable RecyclerView row: a title with an active-facet
 * count, a fold icon, and an inner list of facets. setData flattens the filter's facet tree into a
 * leveled list for DynamicFilterItemAdapter. The holder registers itself as that adapter's
 * listener, so check and fold events reach mListener and keep the title count current. The fold
 * state is kept on the bound filter's fold field, so it survives rebinding the same filter object.
 */
package com.edmodo.app.page.search.filter.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.search.SearchFilter
import com.edmodo.app.page.search.fragment.ICheckChangeListener

class DynamicSearchFilterView(itemView: View, private val mListener: ICheckChangeListener?) :
    RecyclerView.ViewHolder(itemView), ICheckChangeListener {


    /**
     * Filter currently bound; it also stores the fold flag, and setData compares against it to
     * decide whether to rebuild the items.
     */
    private var mFilter: SearchFilter.Filter? = null

    private val mAdapter: DynamicFilterItemAdapter =
        DynamicFilterItemAdapter(this)

    private val mRecycleView =
        itemView.findViewById<RecyclerView>(R.id.rvFilterContent).apply {
            setHasFixedSize(false)
            adapter = mAdapter
        }

    private val mTvCategory = itemView.findViewById<TextView>(R.id.tvCategory)

    private val mIconFold = itemView.findViewById<ImageView>(R.id.ivFold)



    /**
     * Both the title and the icon toggle folding; with no filter bound, or a null fold flag, a
     * click expands the list.
     */
    init {
        mIconFold.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                fold(mFilter?.fold?.not() ?: false)
            }

        })

        mTvCategory.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                fold(mFilter?.fold?.not() ?: false)
            }

        })
    }

    /**
     * true hides the facet list and shows the up icon, false shows the list with the down icon;
     * the value is written back to the filter so the state sticks.
     */
    private fun fold(fold: Boolean) {
        if (!fold) {
            mRecycleView.visibility = View.VISIBLE
            mIconFold.setImageResource(R.drawable.search_filter_down)
        } else {
            mRecycleView.visibility = View.GONE
            mIconFold.setImageResource(R.drawable.search_filter_up)
        }
        mFilter?.fold = fold
    }

    fun setData(filter: SearchFilter.Filter?) {
        // rebuild the items only when a different filter is bound
        if (filter != null && mFilter != filter) {
            mFilter = filter
            fold(mFilter?.fold ?: false)
            // Type values other than these three leave the current layout manager in place.
            when (mFilter?.type) {
                "single", "nested" -> {
                    mRecycleView.layoutManager = LinearLayoutManager(itemView.context)
                }
                "double" -> {
                    mRecycleView.layoutManager = GridLayoutManager(itemView.context, 2)
                }
            }
            val newFacets = mutableListOf<SearchFilter.Facets>()
            addFacts(newFacets, mFilter?.facets, 0)
            // Counts every active facet in the flattened list, parents included, so a checked
            // parent with one checked child gives 2.
            newFacets.count { it.active }.run {
                mTvCategory.text =
                    itemView.context.getString(R.string.search_filter_count, this, mFilter?.title)
            }
            mAdapter.clear()
            mAdapter.add(newFacets)
            mAdapter.addShowFacets(filter.facets)
        } else {
            // A null or equal filter keeps the current items; they are only redrawn and the title
            // is recounted by leaves.
            mAdapter.notifyDataSetChanged()
            showActiveLeafCount()
        }
    }

    private fun update(index: Int) {
        if (index > 0 && index < mAdapter.itemCount) {
            mAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Flattens depth-first, parent before children, and stamps each facet with its depth; for
     * example [A[A1, A2], B] gives A(0), A1(1), A2(1), B(0). Null entries are skipped.
     */
    private fun addFacts(
        des: MutableList<SearchFilter.Facets>,
        src: MutableList<SearchFilter.Facets?>?,
        lev: Int
    ) {
        if (src != null && src.isNotEmpty()) {
            src.forEach {
                it?.lev = lev
                it?.let {
                    des.add(it)
                    addFacts(des, it.facets, lev + 1)
                }
            }
        }
    }

    /**
     * Forwards first, then refreshes the title so the count reflects the change.
     */
    override fun onCheckChange(facets: SearchFilter.Facets?, checked: Boolean) {
        mListener?.onCheckChange(facets, checked)
        showActiveLeafCount()
    }

    /**
     * Unlike the count of a new filter in setData, only active leaves are counted; a facet with
     * children counts through those children.
     */
    private fun showActiveLeafCount() {
        val sumOf: Int = mFilter?.facets?.sumOf { countFacets(it) } ?: 0
        mTvCategory.text = itemView.context.getString(R.string.search_filter_count, sumOf, mFilter?.title)
    }

    /**
     * A facet whose facets list is null is a leaf and counts 1 when active. Otherwise only its
     * children count, so an active facet with an empty list counts 0. For example, A with A1
     * active and A2 inactive gives 1.
     */
    private fun countFacets(data: SearchFilter.Facets?):Int{
        var count = 0
        if (data?.facets == null){
            count  = if (data?.active == true) 1 else 0
        } else{
            data.facets?.forEach {
                count += countFacets(it)
            }
        }

        return count
    }

    override fun onFoldChange(facets: SearchFilter.Facets?) {
        mListener?.onFoldChange(facets)
    }

}
