/*
 * Builds the planner's two-section list on top of BasePagedFragment's paging. getPageResult builds
 * page 1 from every page of the first section, the other list's count and page 1 of the second
 * section, set between marker rows. modifyData then walks each page and inserts month dividers
 * into the second section. It carries the last month shown across pages through preData.
 */
package com.edmodo.app.page.todo.calendar

import android.os.Parcelable
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.todo.assignment.AssignmentCenterAdapter
import com.edmodo.app.page.todo.assignment.TimelineItemViewHolder
import com.edmodo.app.util.DateUtil
import java.util.Date

/**
 * Base of the planner lists in two sections. The first page holds the whole first section
 * (what is due, or what is done) between its collapsible header and footer, then the first page
 * of the second section (what is coming up, or what is past), headed by a divider for each month;
 * later pages continue the second section. The footer counts the items of the other list.
 */
abstract class TimelineAssignmentCenterFragment<A : AssignmentCenterAdapter> :
    BasePagedFragment<Parcelable, TimelineItem, A>(),
    TimelineItemViewHolder.TimelineItemViewHolderListener {

    /** A page of the first section. */
    protected abstract suspend fun getFirstSectionItems(page: Int): PageResult<TimelineItem>

    /** A page of the second section. */
    protected abstract suspend fun getSecondSectionItems(page: Int): PageResult<TimelineItem>

    /** The items of the other list; only its total is used. */
    protected abstract suspend fun getOtherListItems(): PageResult<TimelineItem>

    /** The date an item is filed under in the second section's months. */
    protected abstract fun getSortDate(timelineItem: TimelineItem?): Date?

    /** The items shown, without the section rows, in their order. */
    protected val timelineItemsForDetail: List<TimelineItem>
        get() = adapter.list.filter { it.content != null }

    override suspend fun getPageResult(page: Int): PageResult<TimelineItem> {
        // Pages after the first come straight from the second section, so paging follows the
        // second section only.
        if (page > 1) return getSecondSectionItems(page)
        val firstSection = ArrayList<TimelineItem>()
        var firstPage = 1
        // The first section is fetched in full, page after page, because it sits above the second
        // and is never paged in later.
        do {
            val result = getFirstSectionItems(firstPage)
            firstSection.addAll(result.data.orEmpty())
        } while (!result.isAllPageLoaded(firstPage++))
        val otherList = getOtherListItems()
        val secondSection = getSecondSectionItems(1)
        adapter.setNumOfItemsInTopSection(firstSection.size)
        // The count is the other list's total or, if larger, the number of rows it returned; a
        // total of 0 with 12 rows gives 12.
        adapter.setNumOfItemsInTheOtherList(maxOf(otherList.total, otherList.data.orEmpty().size))
        val data = listOf(TimelineItem(COLLAPSABLE_HEADER)) + firstSection +
            TimelineItem(COLLAPSABLE_FOOTER) + secondSection.data.orEmpty()
        // Total and page count are the second section's, since later pages continue only that
        // section.
        return PageResult(data, secondSection.total, secondSection.pageCount)
    }

    /**
     * Puts a month divider before each item of the second section whose month differs from the
     * one before it.
     */
    override suspend fun modifyData(
        data: List<TimelineItem>,
        preData: List<TimelineItem>,
        showingData: List<TimelineItem>,
        isCache: Boolean,
        page: Int
    ): List<TimelineItem> {
        val result = ArrayList<TimelineItem>()
        // Later pages hold only second-section items, so dividers start at once; on page 1 they
        // start after the footer.
        var inSecondSection = page > 1
        // The month of the last dated item already shown carries over: if page 1 ended in March
        // and page 2 starts in March, no new divider is added.
        var lastMonth = if (page > 1) preData.lastOrNull { it.content != null }?.let(::monthOf) else null
        data.forEach { item ->
            if (item.type == COLLAPSABLE_FOOTER) {
                // The footer row itself gets no divider; it only switches on dividers for the rows
                // after it.
                inSecondSection = true
            } else if (inSecondSection && item.content != null) {
                // Only items with content, in the second section, are given a month.
                val month = monthOf(item)
                // An item without a sort date gets no divider and leaves lastMonth unchanged.
                if (month != null && month != lastMonth) {
                    result.add(TimelineItem(MONTH_HEADER).apply { monthDividerTitle = month })
                    lastMonth = month
                }
            }
            result.add(item)
        }
        return result
    }

    /**
     * Months compare as formatted text, which includes the year, so the same month in two years
     * stays distinct.
     */
    private fun monthOf(item: TimelineItem): String? =
        getSortDate(item)?.let { DateUtil.getDateByFormat(it, "MMMM yyyy") }

    private companion object {
        const val COLLAPSABLE_HEADER = "COLLAPSABLE_SECTION_HEADER"
        const val COLLAPSABLE_FOOTER = "COLLAPSABLE_SECTION_FOOTER"
        const val MONTH_HEADER = "NONCOLLAPSABLE_SECTION_HEADER"
    }
}
