/*
 * Shows a paged list of a group's assignments and quizzes that fall in a window around today. The
 * list has a count header and an empty-state row, and teachers also get a button to compose a new
 * assignment. The group arrives as the "group" argument from newInstance and is kept across
 * recreation through onCreate and onSaveInstanceState. It supplies the filter for every page
 * request. Pages load through getPageResult and go to onDataAvailable, which updates the adapter's
 * header and empty state, and results from screens opened by row, view-all or compose clicks can
 * trigger refreshData.
 */
package com.edmodo.app.page.todo.calendar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.edmodo.app.page.todo.assignment.AssignmentCenterActivity
import com.edmodo.app.page.todo.assignment.AssignmentComposerActivity
import com.edmodo.app.page.todo.assignment.TimelineItemViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.edmodo.androidlibrary.R
import android.os.Parcelable

class GroupUpcomingFragment : BasePagedFragment<Parcelable, TimelineItem, GroupUpcomingAdapter>(), GroupUpcomingAdapter.ViewAllUpcomingItemsClickListener, TimelineItemViewHolder.TimelineItemViewHolderListener {

    private var mGroup: Group? = null
    /**
     * Falls back to 0 when no group was supplied, so page requests then filter on "0".
     */
    private val groupId: Long
        get() = mGroup?.id ?: 0

    override fun getLayoutId(): Int = R.layout.fragment_group_upcoming

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (shouldShowFloatingActionMenu()) {
            initFloatingActionMenu()
        } else {
            // Users who are not teachers never get the menu, so it is removed from the layout
            // instead of being set up.
            requireView().findViewById<FloatingActionMenu>(R.id.floatingActionMenu).visibility = View.GONE
        }
    }

    override fun createAdapter(): GroupUpcomingAdapter {
        return GroupUpcomingAdapter(this, this)
    }

    /**
     * Both branches ask for the same window, from seven days before the start of today to two days
     * after it. For example, with today starting at day 0 midnight, the range runs from day -7
     * midnight to day +2 midnight. Teachers query the timeline endpoint with UTC-formatted
     * strings, and everyone else queries the to-do endpoint with Date values. Both limit the types
     * to assignments and quizzes.
     */
    override suspend fun getPageResult(page: Int): PageResult<TimelineItem> {
        val today = DateUtil.beginOfDay
        val result: PageResult<TimelineItem>
        if (Session.isTeacher) {
            val startTime = DateUtil.getUTCFormattedStringWithZone(DateUtil.addDays(today, -7))
            val timeMax = DateUtil.getUTCFormattedStringWithZone(DateUtil.addDays(today, 2))
            result = OneAPI.service.getTimelineList(page, "assignment,quiz", groupId.toString(), null, null, true, null, null, null, startTime, timeMax)
        } else {
            val service = OneAPI.service
            val groupFilter = groupId.toString()
            result = service.getTodoItems(page, DateUtil.addDays(today, -7), DateUtil.addDays(today, 2), null, null, null, groupFilter, "assignment,quiz")
        }

        return result
    }

    override suspend fun onDataAvailable(data: List<TimelineItem>, preData: List<TimelineItem>, isCache: Boolean, page: Int) {
        super.onDataAvailable(data, preData, isCache, page)
        if (data.isNotEmpty()) {
            // The header count comes from totalCount and is set only for fresh data, so a cached
            // page never updates it.
            if (!isCache) {
                adapter.showUpcomingCountHeader(totalCount)
            }
            adapter.hideEmptyState()
        } else {
            // Only an empty first page shows the empty-state row; an empty later page leaves the
            // earlier rows and the header as they are.
            if (page == 1) {
                adapter.showEmptyState()
            }
        }
    }

    /**
     * The empty case is drawn by the adapter's empty-state row, so the normal view is kept instead
     * of a separate no-data view.
     */
    override fun showNoDataView() {
        showNormalView()
    }

    override fun onTimelineItemClick(timelineItem: TimelineItem?, detailTitle: String?) {
        ActivityUtil.startActivityForResult(this,
                TimelineItemDetailActivity.createIntent(timelineItem), Code.TIMELINE_ITEM_VIEW)
    }

    override fun onViewAllClick() {
        ActivityUtil.startActivity(this, AssignmentCenterActivity.createIntent(mGroup))
    }

    private fun initFloatingActionMenu() {
        val floatingActionMenu = requireView().findViewById<FloatingActionMenu>(R.id.floatingActionMenu)
        floatingActionMenu?.setClosedOnTouchOutside(true)
        val actionButton = requireView().findViewById<FloatingActionButton>(R.id.fabNewAssignment)
        actionButton?.setOnClickListener {
            // The menu is closed with animation before the composer opens, so it is collapsed when
            // the user returns.
            val menuLayout = requireView().findViewById<FloatingActionMenu>(R.id.floatingActionMenu)
            menuLayout?.close(true)
            createAnAssignment()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.TIMELINE_ITEM_VIEW ->

                if (resultCode == Code.ASSIGNMENT_SUBMISSION) {
                    refreshData()
                }
            Code.TIMELINE_ITEM_CREATE ->

                if (resultCode == Activity.RESULT_OK) {
                    refreshData()
                }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun createAnAssignment() {
        // The composer receives a one-element list holding this group, which may be null.
        ActivityUtil.startActivityForResult(this,
                AssignmentComposerActivity.createIntent(listOf(mGroup), null),
                Code.TIMELINE_ITEM_CREATE)
    }

    // Only user type 1 gets the floating action menu.
    private fun shouldShowFloatingActionMenu(): Boolean {
        return Session.currentUserType == User.TYPE_TEACHER
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over the arguments, and both are read under the same
        // "group" key that newInstance and onSaveInstanceState write.
        val bundle = savedInstanceState ?: arguments
        bundle?.let {
            mGroup = it.getParcelable("group")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("group", mGroup)
        super.onSaveInstanceState(outState)
    }

    companion object {

        @JvmStatic
        fun newInstance(group: Group?): GroupUpcomingFragment {
            return GroupUpcomingFragment().applyArguments {
                putParcelable("group", group)
            }
        }
    }

}
