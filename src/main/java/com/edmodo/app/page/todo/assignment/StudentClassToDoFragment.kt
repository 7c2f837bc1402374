/*
 * Student to-do list for one class, loading assignments and quizzes page by page in ascending
 * due-date order and grouping them under week-relative headers. modifyData inserts a header item
 * before the first item of each bucket (late, this week, next week, after next week), and
 * mSectionHeaders remembers which headers were already emitted so later pages do not repeat them.
 * refreshData clears that set, and it is saved and restored under the "section" key. The inserted
 * header items are what StudentClassTimelineAdapter counts to build its sections. With the planner
 * migration flag on, a visit planner footer is added after data arrives and the empty view offers
 * a planner link.
 */
package com.edmodo.app.page.todo.assignment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.track.TrackAction
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.DateUtil
import com.edmodo.library.core.kotlin.applyArguments

/**
 * Fragment of student class timeline to do assignments.
 */
class StudentClassToDoFragment : StudentClassTimelineFragment() {

  /**
   * Headers already placed on earlier pages; because pages are requested in ascending due-date
   * order, each bucket gets a single header across all pages.
   */
  private var mSectionHeaders: MutableSet<String> = mutableSetOf()

  override fun onResume() {
    super.onResume()
    TrackAction.ActionAssignmentCenterReview().send()
  }

  override fun refreshData() {
    super.refreshData()
    // Cleared so the reloaded list gets its headers again from the first page on.
    mSectionHeaders.clear()
  }

  override suspend fun getPageResult(page: Int): PageResult<TimelineItem> {
    // A group id of 0 or less sends null for the group filter instead of the id.
    return OneAPI.getService().getTodoItems(page, null, null, null, null,
        null, if (mGroupId > 0) mGroupId.toString() else null, "assignment,quiz", null, null,
        "due_date", "ascending")
  }

  override suspend fun modifyData(data: List<TimelineItem>, preData: List<TimelineItem>,
      showingData: List<TimelineItem>, isCache: Boolean, page: Int): List<TimelineItem> {
    val items = super.modifyData(data, preData, showingData, isCache, page)
    val timelineItems = mutableListOf<TimelineItem>()

    // currentDate is the end of the current week and nextWeek is seven days after it; the checks
    // below run from latest to earliest and the first match wins. Example: an item dated three
    // days after this week's end is not after nextWeek but is after currentDate, so it goes under
    // next week.
    val currentDate = DateUtil.getCurrentWeekEndDate()
    val nextWeek = DateUtil.addDays(currentDate, 7)
    items.forEach { timelineItem ->
      val itemDate = timelineItem.date
      if (itemDate != null) {
        val sectionHeader: String
        sectionHeader = when {
          nextWeek != null && nextWeek.before(itemDate) -> {
            getString(R.string.after_next_week)
          }
          currentDate.before(itemDate) -> {
            getString(R.string.next_week)
          }
          // Not after this week's end and before now counts as late; anything else falls into this
          // week.
          DateUtil.isBeforeCurrentDate(itemDate) -> {
            getString(R.string.late)
          }
          else -> {
            getString(R.string.this_week)
          }
        }
        // Only the first item of a bucket gets a header; items without a date get none and simply
        // follow the previous item.
        if (!mSectionHeaders.contains(sectionHeader)) {
          mSectionHeaders.add(sectionHeader)
          timelineItems.add(
              TimelineItem("NONCOLLAPSABLE_SECTION_HEADER").apply {
                monthDividerTitle = sectionHeader
              }
          )
        }
      }
      timelineItems.add(timelineItem)
    }
    return timelineItems
  }

  override suspend fun onDataAvailable(data: List<TimelineItem>, preData: List<TimelineItem>,
      isCache: Boolean, page: Int) {
    super.onDataAvailable(data, preData, isCache, page)
    if (ABTestUtils.isPlannerMigration()) {
      adapter.addFooterItem(
          AssignmentCenterAdapter.TYPE_FOOTER_VISIT_PLANNER, null)
    }
  }

  override fun getNoDataString(): String {
    return getString(R.string.no_upcoming_items_yet)
  }

  override fun initNoDataView(layout: View) {
    if (ABTestUtils.isPlannerMigration()) {
      // These views are looked up in the fragment's root view rather than in layout, and the safe
      // calls skip any view the inflated layout lacks.
      requireView().findViewById<TextView>(R.id.textviewNoData)?.setText(
          R.string.label_visit_planner_tips)
      requireView().findViewById<TextView>(R.id.tvVisitPlanner)?.visibility = View.VISIBLE
      requireView().findViewById<TextView>(R.id.tvVisitPlanner)?.setText(
          R.string.label_visit_planner_links)
      requireView().findViewById<TextView>(R.id.tvVisitPlanner)?.setOnClickListener {
        onVisitPlannerItemClick()
      }
    } else {
      super.initNoDataView(layout)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Saved state wins over arguments; newInstance sets no "section" key, so a freshly created
    // fragment starts with an empty set.
    val intent = savedInstanceState ?: arguments
    if (intent != null) {
      val sections = intent.getStringArray("section")
      mSectionHeaders = if (sections == null) {
        mutableSetOf()
      } else mutableSetOf(*sections)
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putStringArray("section", mSectionHeaders.toTypedArray())
    super.onSaveInstanceState(outState)
  }

  companion object {

    /**
     * Create instance of [StudentClassToDoFragment].
     *
     * @param groupId group id
     * @return [StudentClassToDoFragment]
     */
    @JvmStatic
    fun newInstance(groupId: Long): StudentClassToDoFragment {
      return StudentClassToDoFragment().applyArguments {
        putLong("group_id", groupId)
      }
    }
  }
}
