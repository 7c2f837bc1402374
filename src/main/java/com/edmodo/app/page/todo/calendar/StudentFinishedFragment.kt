/*
 * Lists the student's completed items in two sections, both newest completion first. The first
 * section holds items finished since the start of yesterday; the second holds those finished from
 * 730 days back up to that point. A separate single-page query fetches other items due between 14
 * days ago and 2 days ahead. completeAt is used as each item's sort date, and the FAB opens task
 * creation unless the task-creation intro is still showing.
 */
package com.edmodo.app.page.todo.calendar

import android.os.Bundle
import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.todo.assignment.AssignmentCenterAdapter
import com.edmodo.app.page.todo.task.TaskCreationActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.github.clans.fab.FloatingActionButton

import java.util.Date

class StudentFinishedFragment : StudentAssignmentCenterFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Taps are ignored while the task-creation intro flag is true. Otherwise the activity
        // slides in from the bottom and the overlay is closed.
        requireView().findViewById<FloatingActionButton>(R.id.fab).apply {
            setOnClickListener {
                if (!SharedPref.get(SharedPrefKey.SHOWING_TASK_CREATION_INTRO)) {
                    ActivityUtil.startActivity(this@StudentFinishedFragment, TaskCreationActivity.createIntent())
                    activity?.apply { overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_vertical) }
                    dismissPlannerIntro()
                }
            }
        }
    }

    override fun createAdapter(): AssignmentCenterAdapter {
        return AssignmentCenterAdapter(this)
    }

    /**
     * Always page 1, over a window from 14 days before today's start to 2 days after it.
     */
    override suspend fun getOtherListItems(): PageResult<TimelineItem> {
        return OneAPI.service.getTodoItems(
            page = 1,
            minDate = DateUtil.addDays(DateUtil.getBeginOfDay(), -14),
            maxDate = DateUtil.addDays(DateUtil.getBeginOfDay(), 2),
            onlyOmitPastDue = true,
            currentDate = Date(),
            pastDueStatus = 1
        )
    }

    /**
     * There is no upper bound, so everything completed since one day before today's start lands
     * here.
     */
    override suspend fun getFirstSectionItems(page: Int): PageResult<TimelineItem> {
        return OneAPI.service.getTodoItems(
            page = page,
            minFinishedStartDate = DateUtil.addDays(DateUtil.getBeginOfDay(), -1),
            timelineType = "complete",
            onlyOmitPastDue = true,
            sortBy = "completed_date",
            orderBy = "descending",
            currentDate = Date()
        )
    }

    /**
     * Ends at the same point where the first section begins, so together the two sections cover
     * 730 days of completed items.
     */
    override suspend fun getSecondSectionItems(page: Int): PageResult<TimelineItem> {
        return OneAPI.service.getTodoItems(
            page = page,
            minFinishedStartDate = DateUtil.addDays(DateUtil.getBeginOfDay(), -730),
            maxFinishedStartDate = DateUtil.addDays(DateUtil.getBeginOfDay(), -1),
            timelineType = "complete",
            onlyOmitPastDue = true,
            sortBy = "completed_date",
            orderBy = "descending",
            currentDate = Date()
        )
    }

    override fun getSortDate(timelineItem: TimelineItem?): Date? {
        // A null item gives a null sort date.
        return timelineItem?.completeAt
    }

    override fun getNoDataString(): CharSequence? = getString(R.string.no_completed_items_yet)
}
