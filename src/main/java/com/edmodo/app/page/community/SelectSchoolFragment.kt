/*
 * Shows the schools found by a text search and passes the chosen one to the host activity. The
 * host supplies two listeners in onAttach. The adapter reports row taps back to this fragment,
 * which forwards a school tap to the first listener, while the footer row opens a bottom sheet
 * that gets the second listener. retrieveSchools records the query and fetches a page off the main
 * thread. clearSchools resets both the query and the list.
 */
package com.edmodo.app.page.community

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.datastructure.School
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.community.fragment.SchoolMoreOptionBottomSheetFragment
import com.edmodo.app.page.community.view.FindSchoolAdapter
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class SelectSchoolFragment : BaseFragment(), FindSchoolAdapter.FindSchoolV2AdapterListener {
    interface FindSchoolV2FragmentListener {
        fun onSearchedSchoolSelected(school: School)
    }

    /**
     * Created with the fragment and given this fragment as its click listener.
     */
    private val mAdapter = FindSchoolAdapter(this)
    /**
     * Stays null when the host does not implement the interface, so school taps are then silently
     * dropped by the safe call.
     */
    private var mCallback: FindSchoolV2FragmentListener? = null
    private var mMoreSchoolOptionsListener: SchoolMoreOptionBottomSheetFragment.OnMoreSchoolOptionsListener? = null
    /**
     * Latest requested query; set to null by clearSchools so any response still in flight is
     * discarded.
     */
    private var queryText: String? = null

    override fun getLayoutId() = R.layout.find_school_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().apply {
            val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(this@SelectSchoolFragment.context)
            findViewById<RecyclerView>(R.id.recyclerView)
                    .addItemDecoration(EdmodoDividerItemDecoration(this@SelectSchoolFragment.context, RecyclerView.VERTICAL))
            // 2002 is the footer view type of the "more school options" row
            this@SelectSchoolFragment.mAdapter.addFooterItem(
                    FindSchoolAdapter.TYPE_MORE_EXTRA_OPTIONS,
                    FindSchoolAdapter.MORE_SCHOOL_ITEM
            )
            recyclerView.adapter = this@SelectSchoolFragment.mAdapter

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A missing interface is only logged, not thrown, so the fragment still attaches and shows
        // results.
        if (context is FindSchoolV2FragmentListener) {
            mCallback = context
        } else {
            ExceptionLogUtil.log(ClassCastException(context.toString() + " must implement the FindSchoolFragmentListener"))
        }

        if (context is SchoolMoreOptionBottomSheetFragment.OnMoreSchoolOptionsListener) {
            mMoreSchoolOptionsListener = context
        } else {
            ExceptionLogUtil.log(ClassCastException(context.toString() + " must implement the FindSchoolFragmentListener"))
        }
    }

    override fun onSchoolClick(school: School?) {
        // Taps that carry no school are ignored.
        school?.let { mCallback?.onSearchedSchoolSelected(it) }
    }

    override fun onMoreSchoolOptionClick() {
        FragmentExtension.runOnActivity(this) { activity ->
            SchoolMoreOptionBottomSheetFragment.newInstance(activity)
                    .setMoreListener(mMoreSchoolOptionsListener)
                    .showOnResume(this@SelectSchoolFragment)
        }
    }

    fun clearSchools() {
        queryText = null
        mAdapter.clear()
    }

    fun retrieveSchools(query: String) {
        queryText = query

        // Example: retrieveSchools("ab") then retrieveSchools("abc"); when the "ab" response
        // arrives queryText is "abc", so it is skipped and only the "abc" page is shown.
        launchUI {
            try {
                val result = withIO {
                    OneAPI.service.getSchoolPage(query)
                }
                // Ignore results of a query that has since been replaced or cleared
                if (query == queryText && result != null) {
                    // Replaces the whole list rather than appending.
                    mAdapter.list = result.data
                }
            } catch (e: NetworkError) {
                // On a network error the list keeps whatever it showed before.
                LogUtil.e(e) { "Could not get searched schools data." }
            }
        }
    }

    companion object {
        /**
         * @return a new instance of SelectSchoolFragment
         */
        @JvmStatic
        fun newInstance(): SelectSchoolFragment {
            // Takes no arguments, so the fragment needs no bundle setup before use.
            return SelectSchoolFragment()
        }
    }
}
