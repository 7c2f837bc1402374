/*
 * Supplies the upcoming tab of the timeline as two sections of to-do items, each fetched with its
 * own date window. It also fetches the completed tab's list for the footer. Every request filters
 * by the group ids and user id of streamSource when one is set, and passes the current time.
 */
package com.edmodo.app.page.launch.navigation

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.launch.navigation.view.ParentTimelineListAdapter
import com.edmodo.app.util.DateUtil

import java.util.Date

class TimelineUpcomingFragment : ParentsTimelineListFragment() {

    //region Lifecycle
    override fun createAdapter(): ParentTimelineListAdapter {
        return ParentTimelineListAdapter(this, this, true)
    }

    /**
     * First section: due items only, from 14 days before the start of today up to 2 days after it.
     * If today began at day D, the window runs from D−14 to D+2.
     */
    override suspend fun getFirstSectionItems(page: Int): PageResult<TimelineItem> {
        return OneAPI.service.getTodoItems(
                page,
                minDate = DateUtil.addDays(DateUtil.beginOfDay, -14),
                maxDate = DateUtil.addDays(DateUtil.beginOfDay, 2),
                filterGroupId = streamSource?.groupIdsOrNull?.toString(),
                filterUserId = streamSource?.userIdOrNull,
                dueItemsOnly = true,
                currentDate = Date()
        )
    }

    /**
     * Second section starts where the first one ends (D+2) and has no upper bound or due-only
     * filter, so it holds everything later.
     */
    override suspend fun getSecondSectionItems(page: Int): PageResult<TimelineItem> {
        return OneAPI.service.getTodoItems(
                page,
                minDate = DateUtil.addDays(DateUtil.beginOfDay, 2),
                filterGroupId = streamSource?.groupIdsOrNull?.toString(),
                filterUserId = streamSource?.userIdOrNull,
                currentDate = Date()
        )
    }

    /** The other page's list (completed since the start of yesterday), for the footer's count. */
    override suspend fun getOtherListItems(): PageResult<TimelineItem> {
        // Requests only the first page.
        return OneAPI.service.getTodoItems(
                1,
                minFinishedStartDate = DateUtil.addDays(DateUtil.beginOfDay, -1),
                filterGroupId = streamSource?.groupIdsOrNull?.toString(),
                filterUserId = streamSource?.userIdOrNull,
                timelineType = "complete",
                onlyOmitPastDue = true,
                currentDate = Date()
        )
    }

    /**
     * A null item yields a null sort date.
     */
    override fun getSortDate(timelineItem: TimelineItem?): Date? {
        return timelineItem?.date
    }

    override fun getNoDataString(): String {
        return getString(R.string.no_upcoming_items_yet)
    }
    //endregion

}
