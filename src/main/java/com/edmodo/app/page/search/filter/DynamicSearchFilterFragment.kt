/*
 * Lists search filters in a RecyclerView, keeps the clear button label showing how many leaf
 * facets are active, and on apply returns the filters both as a JSON string and as a parcelable
 * list. onCreate loads the list from saved state or arguments. onViewCreated hands that list to
 * DynamicSearchFilterAdapter, which reports check changes through mChangeListener so the count is
 * refreshed.
 */
package com.edmodo.app.page.search.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.model.datastructure.search.SearchFilter
import com.edmodo.app.page.search.filter.view.DynamicSearchFilterAdapter
import com.edmodo.app.page.search.fragment.ICheckChangeListener
import com.edmodo.library.core.kotlin.applyArguments
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Shows the search filters and returns the selected ones as the result.
 */
class DynamicSearchFilterFragment : BaseFragment() {
    // Search filters.
    private var mAdapter: DynamicSearchFilterAdapter? = null
    /**
     * Read by the adapter, the count, submit and onSaveInstanceState; it is reassigned only in
     * onCreate.
     */
    private var filters: List<SearchFilter.Filter> = emptyList()

    override fun getLayoutId(): Int = R.layout.bottom_sheet_search_filter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundResource(R.color.black_translucent)

        // set adapter
        requireView().findViewById<RecyclerView>(R.id.rvFilters)?.layoutManager = LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.rvFilters)?.addItemDecoration(
            DividerItemDecoration(
                view.context,
                DividerItemDecoration.VERTICAL
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rvFilters)?.setHasFixedSize(false)
        // The adapter gets this fragment's list and listener, and the count is refreshed right
        // after so the label matches the initial state.
        mAdapter = DynamicSearchFilterAdapter(filters, mChangeListener)
        requireView().findViewById<RecyclerView>(R.id.rvFilters)?.adapter = mAdapter
        updateFilters()

        requireView().findViewById<Button>(R.id.btnClear)?.setOnClickListener { clearAll() }
        requireView().findViewById<Button>(R.id.btnApply)?.setOnClickListener { submit() }
    }

    private fun updateFilters() {
        // Sums countFilters over every facet of every filter; a filter with null facets adds 0.
        val sum = filters.fold(0) { previous, filter ->
            previous + (filter.facets?.fold(0) { total, facets -> total + countFilters(facets) } ?: 0)
        }
        // A count of zero shows the plain clear label, and any other count shows the label with
        // the number.
        if (sum <= 0) {
            requireView().findViewById<Button>(R.id.btnClear)?.setText(R.string.filter_clear)
        } else {
            requireView().findViewById<Button>(R.id.btnClear)?.text = getString(R.string.filter_clear_x, sum)
        }
    }

    private fun countFilters(facets: SearchFilter.Facets?): Int {
        if (facets == null) {
            return 0
        }
        // Only leaf facets count. An active facet with children adds nothing itself, so a group
        // with two active children and one inactive child gives 2.
        var sum = if (facets.active && facets.facets == null) 1 else 0
        sum += facets.facets?.fold(0) { total, facet -> total + countFilters(facet) } ?: 0
        return sum
    }

    private fun clearAll() {
        // The clear label is refreshed after the adapter resets its checks.
        mAdapter?.clearCheck()
        updateFilters()
    }

    private fun submit() {
        val array = JSONArray()
        try {
            val root = JSONObject()
            root.put("category", "discover")
            val filters = JSONObject()
            root.put("filters", filters)
            // Filters lacking a title or JSON are skipped. If two share a title, only the later
            // one remains, because JSONObject.put replaces the earlier entry.
            for (i in this.filters.indices) {
                val filter = this.filters[i]
                val json = filter.json
                if (json != null && filter.title != null) {
                    filters.put(filter.title, json)
                }
            }
            // The result is a one-element array shaped like [{category: discover, filters: {title:
            // json}}].
            array.put(root)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val intent = Intent()
        intent.putExtra("filters", array.toString())
        intent.putExtra("filter_list", ArrayList(filters))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private val mChangeListener = object : ICheckChangeListener {
        override fun onCheckChange(facets: SearchFilter.Facets?, checked: Boolean) {
            updateFilters()
        }

        override fun onFoldChange(facets: SearchFilter.Facets?) {
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is preferred over the arguments, so a recreated fragment restores the list
        // stored in onSaveInstanceState.
        val args = savedInstanceState ?: arguments
        if (args != null) {
            filters = args.getParcelableArrayList("filters") ?: emptyList()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        with(outState) {
            putParcelableArrayList("filters", ArrayList(filters))
        }
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * Create a DynamicSearchFilterFragment with args
         */
        @JvmStatic
        fun newInstance(filters: List<SearchFilter.Filter>?): DynamicSearchFilterFragment {
            return DynamicSearchFilterFragment().applyArguments {
                putParcelableArrayList("filters", filters?.let { ArrayList(it) })
            }
        }
    }
}
