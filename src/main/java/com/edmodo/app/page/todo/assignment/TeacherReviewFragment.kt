/*
 * Shows the teacher's pending assignments and quizzes, loaded page by page in ascending order and
 * grouped under date-range headers. Each page from getPageResult passes through modifyData, which
 * inserts a header item before the first item of each range not yet headed. The set of headers
 * already emitted is shared across pages, cleared by refreshData and kept through saved state, so
 * each header appears once in the whole list. A swipe callback is attached to the list once the
 * view exists, and the first page may add a planner footer.
 */
package com.edmodo.app.page.todo.assignment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.track.TrackAction
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.DateUtil
import com.edmodo.library.core.kotlin.applyArguments

import java.util.ArrayList

/**
 * Pending fragment at the Assignment center.
 */
class TeacherReviewFragment : TeacherReviewBaseFragment() {

    /**
     * Titles of headers already inserted; shared across pages so a later page that continues the
     * same range gets no second header.
     */
    private var mSectionHeaders: MutableSet<String> = mutableSetOf()

    override fun onResume() {
        super.onResume()
        TrackAction.ActionAssignmentCenterReview().send()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A soft cast: if the adapter does not implement the listener, the callback receives null.
        val listener = adapter as? TeacherReviewTouchHelperCallback.ItemTouchHelperListener
        // Passes false where the reviewed fragment passes true to the same callback.
        val callback: ItemTouchHelper.Callback = TeacherReviewTouchHelperCallback(
            view.context, listener, false
        )
        ItemTouchHelper(callback).attachToRecyclerView(this.view!!.findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun refreshData() {
        super.refreshData()
        // Emptying the set lets the reloaded first page get its headers again; otherwise every
        // header would count as already shown.
        mSectionHeaders.clear()
    }

    /**
     * With no type filter both assignments and quizzes are requested; an empty group filter is
     * sent as null, not as an empty string.
     */
    override suspend fun getPageResult(page: Int): PageResult<TimelineItem> =
        OneAPI.service.getTimelineList(
            page, typeParams = mTypes.joinToString(",").ifEmpty { "assignment,quiz" },
            groupIds = mGroupIds.joinToString(",").ifEmpty { null },
            prev = true, sort = "ascending")

    override suspend fun modifyData(
        data: List<TimelineItem>, preData: List<TimelineItem>, showingData: List<TimelineItem>,
        isCache: Boolean, page: Int
    ): List<TimelineItem> {
        val processedData = super.modifyData(data, preData, showingData, isCache, page)
        val resultList: MutableList<TimelineItem> = ArrayList()
        val endOfCurrentWeek = DateUtil.currentWeekEndDate
        // addDays may return null, as the check below allows; in that case no item is put after
        // next week.
        val endOfNextWeek = DateUtil.addDays(endOfCurrentWeek, 7)

        processedData.forEach {
            it.date?.let {date ->
                val sectionHeader = when {
                    endOfNextWeek != null && endOfNextWeek.before(date) -> {
                        getString(R.string.after_next_week)
                    }
                    endOfCurrentWeek.before(date) -> {
                        getString(R.string.next_week)
                    }
                    !DateUtil.isBeforeCurrentDate(date) -> {
                        getString(R.string.this_week)
                    }
                    else -> {
                        getString(R.string.late)
                    }
                }
                // Only the first item of a range gets a header. Items with no date get none and
                // are still appended as they are.
                if (!mSectionHeaders.contains(sectionHeader)) {
                    mSectionHeaders.add(sectionHeader)
                    // A header is a TimelineItem with this type string and its title in
                    // monthDividerTitle.
                    val item = TimelineItem("NONCOLLAPSABLE_SECTION_HEADER")
                    item.monthDividerTitle = sectionHeader
                    resultList.add(item)
                }
            }
            resultList.add(it)
        }
        return resultList
    }

    override suspend fun onDataAvailable(
        data: List<TimelineItem>,
        preData: List<TimelineItem>,
        isCache: Boolean,
        page: Int
    ) {
        super.onDataAvailable(data, preData, isCache, page)

        // The footer is added on page 1 only, so loading later pages does not add it again.
        if (page == 1 && ABTestUtils.isPlannerMigration()) {
            adapter.addFooterItem(AssignmentCenterAdapter.TYPE_FOOTER_VISIT_PLANNER, null)
        }
    }

    override fun getNoDataString(): String =  getString(R.string.caught_up)

    override fun getNoDataDescription(): String = getString(R.string.caught_up_tip)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Load data from the saved bundle first;
        // If not found, try to load data from arguments.
        val bundle = savedInstanceState ?: arguments
        // If neither bundle exists, or it has no array under this key, the set stays empty.
        if (bundle != null) {
            mSectionHeaders = bundle.getStringArray(SECTION)?.toMutableSet() ?: mutableSetOf()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved as an array so that a restored fragment does not repeat headers it has already
        // shown.
        outState.putStringArray(SECTION, mSectionHeaders.toTypedArray())
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val SECTION = "section"

        /**
         * Create a new instance of TeacherReviewFragment.
         * @param groupId Group id to filter items.
         */
        @JvmStatic
        fun newInstance(groupId: Long): TeacherReviewFragment {
            return TeacherReviewFragment().applyArguments {
                teacherReviewArguments(groupId)
            }
        }
    }
}
