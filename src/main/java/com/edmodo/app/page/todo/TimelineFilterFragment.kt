/*
 * Lets the user choose which groups and fixed entries a timeline shows, then hands that choice
 * back to the calling activity. onCreate reads the event flag and selected ids from saved state or
 * arguments, and keeps the argument ids apart as the reset target. onViewCreated wires the list
 * and confirm button, then refreshData loads the user's active group memberships in the
 * background. When nothing was selected, it selects every loaded group. Confirm returns the
 * selection under the "filter" extra and finishes.
 */
package com.edmodo.app.page.todo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.setResult
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.widget.adapter.itemdecoration.NoBottomDividerItemDecoration
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class TimelineFilterFragment : BaseFragment() {

    /**
     * Taken only from the arguments, never from saved state, so reset returns to the same ids
     * after a rotation.
     */
    private var originSelectedGroups : List<Long>? = null

    private var mAdapter: TimelineFilterAdapter = TimelineFilterAdapter()
    private var mShowEvent = false
    /**
     * Comes from saved state when present, else from the arguments; null or empty makes
     * refreshData select everything.
     */
    private var selectedGroups: List<Long>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_timeline_filter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.filterList)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.filterList)?.layoutManager =
            LinearLayoutManager(activity)
        activity?.let {
            requireView().findViewById<RecyclerView>(R.id.filterList)?.addItemDecoration(
                NoBottomDividerItemDecoration(
                    it,
                    DividerItemDecoration.VERTICAL
                )
            )
        }

        requireView().findViewById<RecyclerView>(R.id.filterList)?.adapter = mAdapter

        requireView().findViewById<Button>(R.id.filterButton)?.setOnClickListener {
            val intent = Intent().apply {
                // Each selected id maps to true, and a null selection gives an empty map; wrapping
                // it in HashMap makes it a Serializable extra.
                putExtra(
                    "filter",
                    HashMap(mAdapter.selectedGroups?.map { it to true }?.toMap() ?: mapOf())
                )
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // The adapter gets the flag and restored selection before data arrives; refreshData may
        // later replace the selection.
        mAdapter.setTypes(mShowEvent)
        mAdapter.selectedGroups = selectedGroups
        mAdapter.notifyDataSetChanged()
        refreshData()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.filter_reset_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem) : Boolean =
        if (item.itemId == R.id.mnuResetFilter) {
            resetFilterSelections()
            true
        }
        else {
            super.onOptionsItemSelected(item)
        }

    private fun resetFilterSelections() {
        // Restores the argument ids, which may be null, rather than the select-all default that
        // refreshData builds.
        mAdapter.selectedGroups = originSelectedGroups
        mAdapter.notifyDataSetChanged()
    }

    override fun refreshData() {
        showLoadingView()
        launchUI {
            try {
                // A NetworkError thrown by this request lands in the catch below and shows the
                // error view instead of the list.
                val response = withIO {
                    OneAPI.service.getGroupMemberships(
                        1,
                        Session.getCurrentUserId(),
                        null,
                        null, null, null,
                        null,
                        "all",
                        "active",
                        "name",
                        null,
                        null,
                        1000
                    )
                }
                mAdapter.setList(response?.data)
                // Nothing chosen yet: select the fixed entries and every group
                if (selectedGroups.isNullOrEmpty()) {
                    // For example, with events shown and groups 7 and 9 loaded, the selection
                    // becomes [0, 1, 2, 7, 9]; null entries or ids are skipped.
                    val selectedGroups = mutableListOf<Long>(0L, 1L)
                    if (mShowEvent) {
                        selectedGroups.add(2L)
                    }
                    val ids = response?.data?.mapNotNull { it?.group?.id } ?: listOf()
                    selectedGroups.addAll(ids)
                    mAdapter.selectedGroups = selectedGroups
                }
                mAdapter.notifyDataSetChanged()
                showNormalView()
            } catch (e: NetworkError) {
                showErrorView(e)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        val arguments: Bundle? = arguments

        originSelectedGroups = arguments?.getLongArray("selected_group_position")?.toList()

        // Saved state wins over arguments for both keys, since onSaveInstanceState writes them
        // under the same names.
        val state = savedInstanceState ?: arguments

        if (state != null) {
            mShowEvent = state.getBoolean("show_event")
            selectedGroups = state.getLongArray("selected_group_position")?.toList()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("show_event", mShowEvent)
        // Saves the adapter's current selection so user edits survive recreation; a null selection
        // brings back the select-all default on reload.
        outState.putSerializable("selected_group_position", mAdapter.selectedGroups?.toLongArray())
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * The given ids serve as both the initial selection and the reset target; null means
         * everything gets selected once data loads.
         */
        @JvmStatic
        fun newInstance(showEvent: Boolean, selectedGroups: LongArray?): TimelineFilterFragment =
            TimelineFilterFragment()
                .applyArguments {
                    putBoolean("show_event", showEvent)
                    putLongArray("selected_group_position", selectedGroups)
                }
    }
}
