/*
 * Fills the parent timeline list's two sections, plus the footer count from the other list, with
 * completed to-do items, using three getTodoItems requests. Both section requests pass the stream
 * source's user id and group ids and ask for "complete" items sorted by completed_date in
 * descending order. Rows are dated by when each item was completed. The adapter receives this
 * fragment for both of its arguments, since the fragment also implements the banner click
 * listener.
 */
package com.edmodo.app.page.launch.navigation

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.launch.navigation.view.ParentTimelineListAdapter
import com.edmodo.app.page.stream.ParentStreamBannerClickListener
import com.edmodo.app.util.DateUtil

import java.util.Date

class TimelineCompletedFragment : ParentsTimelineListFragment(), ParentStreamBannerClickListener {

    override suspend fun getFirstSectionItems(page: Int): PageResult<TimelineItem> {
        // The date pair here is yesterday's start with no second date, so this section covers the
        // most recent completions, newest first.
        return OneAPI.service.getTodoItems(page,
                null, null,
                DateUtil.addDays(DateUtil.getBeginOfDay(), -1),
                null,
                streamSource?.userIdOrNull,
                streamSource?.groupIdsOrNull?.toString(),
                null,
                "complete",
                true,
                "completed_date",
                "descending",
                Date())
    }

    override suspend fun getSecondSectionItems(page: Int): PageResult<TimelineItem> {
        // The date pair runs from 730 days before today's start up to yesterday's start, 729 days
        // in all, ending exactly where the first section's date begins.
        return OneAPI.service.getTodoItems(page,
                null, null,
                DateUtil.addDays(DateUtil.getBeginOfDay(), -730),
                DateUtil.addDays(DateUtil.getBeginOfDay(), -1),
                streamSource?.userIdOrNull,
                streamSource?.groupIdsOrNull?.toString(),
                null,
                "complete",
                true,
                "completed_date",
                "descending",
                Date())
    }

    /** The other page's list (due from 14 days back to 2 days ahead), for the footer's count. */
    override suspend fun getOtherListItems(): PageResult<TimelineItem> {
        // Only page 1 is requested, and the window from day -14 to day +2 spans 16 days. All
        // parameters not named here keep their defaults.
        return OneAPI.service.getTodoItems(1,
                minDate = DateUtil.addDays(DateUtil.beginOfDay, -14),
                maxDate = DateUtil.addDays(DateUtil.beginOfDay, 2),
                filterGroupId = streamSource?.groupIdsOrNull?.toString(),
                filterUserId = streamSource?.userIdOrNull,
                dueItemsOnly = true,
                currentDate = Date())
    }

    /**
     * A null item, or one with no completeAt, gives a null sort date.
     */
    override fun getSortDate(timelineItem: TimelineItem?): Date? {
        return timelineItem?.completeAt
    }

    override fun getNoDataString(): String {
        return getString(R.string.no_completed_items_yet)
    }

    override fun createAdapter() = ParentTimelineListAdapter(this, this)
}
