/*
 * Shows to-do items as a planner list built on StudentAssignmentCenterFragment, supplying it with
 * three queries. The first section covers items from 14 days before the start of today up to 2
 * days after, the second covers items from that later boundary on, and the other query asks for a
 * single completed item. The fragment listens on the event bus from onCreate to onDestroy and
 * refreshes whenever a task is created, and its floating button opens task creation.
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
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.github.clans.fab.FloatingActionButton

import java.util.Date

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StudentToDoFragment : StudentAssignmentCenterFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; without it onCreateTask would never be called.
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fabButton: FloatingActionButton = requireView().findViewById(R.id.fab)
        fabButton.setOnClickListener {
            // While the task-creation intro flag is set, the click does nothing.
            if (!SharedPref.get(SharedPrefKey.SHOWING_TASK_CREATION_INTRO)) {
                ActivityUtil.startActivity(this, TaskCreationActivity.createIntent())
                // Must follow startActivity so the slide-up animation applies to that transition.
                activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_vertical)

                dismissPlannerIntro()
            }
        }
    }

    override fun createAdapter(): AssignmentCenterAdapter {
        return AssignmentCenterAdapter(this, true)
    }

    override suspend fun getOtherListItems(): PageResult<TimelineItem> {
        // With perPage 1 and completed_date descending, at most one completed item is returned,
        // the newest; clearSortDate is the start of yesterday.
        return OneAPI.service.getTodoItems(
                pageNumber = 1,
                itemState = "complete",
                isDeleted = true,
                clearSortDate = DateUtil.addDays(DateUtil.getBeginOfDay(), -1),
                sortField = "completed_date",
                sortOrder = "descending",
                currentDate = Date(),
                perPage = 1)
    }

    override suspend fun getFirstSectionItems(page: Int): PageResult<TimelineItem> {
        // Get items starts from past 14 days to future 2 days.
        return OneAPI.service.getTodoItems(
                pageNumber = page,
                isDeleted = true,
                displaySortDateFrom = DateUtil.addDays(DateUtil.getBeginOfDay(), -14),
                displaySortDateTo = DateUtil.addDays(DateUtil.getBeginOfDay(), 2),
                currentDate = Date())
    }

    override suspend fun getSecondSectionItems(page: Int): PageResult<TimelineItem> {
        // Get items starts from future 2 days.
        return OneAPI.service.getTodoItems(
                pageNumber = page,
                displaySortDateFrom = DateUtil.addDays(DateUtil.getBeginOfDay(), 2),
                currentDate = Date())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCreateTask(createTask: SubscribeEvent.CreateTask) {
        // Runs on the main thread per the annotation and calls refreshData for every CreateTask
        // event, ignoring its contents.
        refreshData()
    }

    override fun getSortDate(timelineItem: TimelineItem?): Date? {
        // A null item gives a null date.
        return timelineItem?.date
    }

    override fun getNoDataString(): String {
        return getString(R.string.no_upcoming_items_yet)
    }
}
