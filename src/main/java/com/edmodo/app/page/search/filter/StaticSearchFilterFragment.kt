/*
 * Shows the available filters in a list, lets the user change the selection, and hands the
 * selection back as the activity result. Both lists come from the arguments on first creation and
 * from the saved state after recreation. onSaveInstanceState stores them again, so a recreated
 * fragment resumes the edited selection. The adapter reports each change through onSelectsChange,
 * which replaces mSelects, and the apply button sends whatever mSelects holds at that moment.
 */
package com.edmodo.app.page.search.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.setResult
import com.edmodo.app.page.search.data.SearchFilter
import com.edmodo.app.page.search.filter.view.StaticSearchFilterAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.toArrayList

class StaticSearchFilterFragment : BaseFragment(), StaticSearchFilterAdapter.OnSelectsChangeListener {

    /**
     * The filters shown in the list, or null when none were passed.
     */
    private var mFilters: ArrayList<SearchFilter>? = null
    /**
     * The current selection; it is replaced on every adapter callback and returned on apply.
     */
    private var mSelects: ArrayList<SearchFilter>? = null

    private var mAdapter: StaticSearchFilterAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.search_filter_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.buttonApplyFilter)?.apply {
            setOnClickListener {
                val intent = Intent()
                // Uses the same key as the incoming extra and argument, so the result reads like
                // the input; a null selection is put as a null extra.
                intent.putParcelableArrayListExtra("search_selects", mSelects)
                setResult(Activity.RESULT_OK, intent)
                activity?.supportFinishAfterTransition()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(this@StaticSearchFilterFragment.context)
        }
        // Built after onCreate has filled mFilters and mSelects, so it starts from either the
        // restored state or the passed-in state.
        mAdapter = StaticSearchFilterAdapter(mFilters, mSelects, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            adapter = mAdapter
        }
    }

    override fun onSelectsChange(selects: Collection<SearchFilter>) {
        // Copies into a new ArrayList so that mSelects fits putParcelableArrayList and does not
        // share the adapter's collection object.
        mSelects = ArrayList(selects)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes priority, and arguments are read only on first creation; otherwise
        // they would overwrite the user's edits after recreation.
        savedInstanceState?.apply {
            mFilters = getParcelableArrayList("search_filters")
            mSelects = getParcelableArrayList("search_selects")
        }
        if (savedInstanceState == null) {
            arguments?.apply {
                mFilters = getParcelableArrayList("search_filters")
                mSelects = getParcelableArrayList("search_selects")
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList("search_filters", mFilters)
        outState.putParcelableArrayList("search_selects", mSelects)
        super.onSaveInstanceState(outState)
    }

    companion object {

        @JvmStatic
        fun newInstance(filters: List<SearchFilter>?, selects: List<SearchFilter>?): StaticSearchFilterFragment {
            return StaticSearchFilterFragment().applyArguments {
                putParcelableArrayList("search_filters", filters?.toArrayList())
                putParcelableArrayList("search_selects", selects?.toArrayList())
            }
        }
    }
}
