/*
 * Turns a parent stream source into a due-count stream item by launching three to-do queries
 * through asyncIO, each asking for a single entry and keeping only the reported total. The totals
 * become the overdue, upcoming and completed counts, passed in that order to the item's
 * constructor.
 */
package com.edmodo.app.page.stream.list

import com.edmodo.app.model.datastructure.DueCountStreamItem
import com.edmodo.app.model.datastructure.ParentStreamSource
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.DateUtil
import com.edmodo.library.core.kotlin.asyncIO

import java.util.Date

suspend fun dueCountDef(source: ParentStreamSource): DueCountStreamItem {
    val sourceId = source.streamSourceId
    // Each window is measured from the start of today, so overdue covers fourteen days back to two
    // days ahead, and upcoming begins two days ahead.
    val beginOfDay = DateUtil.getBeginOfDay()
    // Three counts are fetched in parallel: overdue, upcoming and recently completed
    val overdueDef = asyncIO {
        OneAPI.service.getTodoItems(
                groupingBy = 1,
                startDate = DateUtil.addDays(beginOfDay, -14),
                endDate = DateUtil.addDays(beginOfDay, 2),
                streamSourceId = sourceId,
                includeAppt = true,
                startBefore = Date(),
                numEntries = 1
        )
    }
    val upcomingDef = asyncIO {
        OneAPI.service.getTodoItems(
                groupingBy = 1,
                startDate = DateUtil.addDays(beginOfDay, 2),
                streamSourceId = sourceId,
                includeAppt = true,
                startBefore = Date(),
                numEntries = 1
        )
    }

    val completedDef = asyncIO {
        OneAPI.service.getTodoItems(
                groupingBy = 1,
                completedAfter = DateUtil.addDays(beginOfDay, -1),
                streamSourceId = sourceId,
                includeAppt = true,
                submitted = "complete",
                startBefore = Date(),
                numEntries = 1
        )
    }
    // A null response yields zero; all three calls were started above, so awaiting them one by one
    // does not run the requests one after another.
    val overdueItem = overdueDef.await()
    val overdueCount = overdueItem?.total ?: 0
    val upcomingItem = upcomingDef.await()
    val upcomingCount = upcomingItem?.total ?: 0
    val completedItem = completedDef.await()
    val completedCount = completedItem?.total ?: 0

    return DueCountStreamItem(overdueCount, upcomingCount, completedCount)
}
