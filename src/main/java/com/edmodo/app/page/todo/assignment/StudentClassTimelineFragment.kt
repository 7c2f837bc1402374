/*
 * Base for paged student to-do timeline screens in one class: it supplies a
 * StudentClassTimelineAdapter that reports item clicks back to this fragment, and picks the layout
 * by the planner migration flag. The group id travels under the "group_id" bundle key: onCreate
 * reads it from the saved state when there is one, otherwise from the arguments, and
 * onSaveInstanceState writes it back so it survives recreation. Item clicks open the item detail
 * screen, and the planner link sends a tracking event before opening the planner calendar for this
 * group.
 */
package com.edmodo.app.page.todo.assignment

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DividerItemDecoration
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.edmodo.app.page.todo.calendar.PlannerCalendarActivity
import com.edmodo.app.track.TrackPlannerCalendar
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.widget.adapter.itemdecoration.EdmodoDividerItemDecoration
import com.edmodo.library.ui.uitableview.EdmUITableView

/**
 * Fragment of student class timeline for to do assignments.
 */
abstract class StudentClassTimelineFragment
    : BasePagedFragment<Parcelable, TimelineItem, StudentClassTimelineAdapter>(),
    TimelineItemViewHolder.TimelineItemViewHolderListener {

  // Stays 0 when no bundle carries "group_id", since Bundle.getLong falls back to 0.
  protected var mGroupId: Long = 0L

  override fun onTopSectionExpandStatusChanged(isExpanded: Boolean) {
    // Delegates to the default body declared in TimelineItemViewHolderListener, named through the
    // super<> qualifier.
    super<TimelineItemViewHolder.TimelineItemViewHolderListener>.onTopSectionExpandStatusChanged(isExpanded)
  }

  @LayoutRes
  override fun getLayoutId(): Int {
    return if (ABTestUtils.isPlannerMigration()) R.layout.fragment_student_timeline else
      R.layout.grouped_fragment_with_viewstates
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Both layouts that getLayoutId can return must hold a view with id uiTableView, because the
    // lookup result is used without a null check.
    requireView().findViewById<EdmUITableView>(R.id.uiTableView)
        .adapter = adapter
  }

  override fun createAdapter(): StudentClassTimelineAdapter {
    return StudentClassTimelineAdapter(this)
  }

  override val itemDecoration: EdmodoDividerItemDecoration
    get() = EdmodoDividerItemDecoration(context, DividerItemDecoration.VERTICAL)

  /**
   * TimelineItemViewHolderListener override to implement item click.
   */
  override fun onTimelineItemClick(timelineItem: TimelineItem?, detailTitle: String?) {
    // The result comes back to the parent fragment under Code.TIMELINE_ITEM_VIEW, not to this
    // fragment.
    ActivityUtil.startActivityForResult(parentFragment,
        TimelineItemDetailActivity.createIntent(timelineItem), Code.TIMELINE_ITEM_VIEW)

  }

  /**
   * TimelineItemViewHolderListener override to implement visit planner item click.
   */
  override fun onVisitPlannerItemClick() {
    TrackPlannerCalendar.VisitPlannerByWhatsDueList().send(null)
    ActivityUtil.startActivity(this,
        PlannerCalendarActivity.createIntent(mGroupId.toString(), 0, -1L)
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Saved state takes precedence over the creation arguments.
    val args = savedInstanceState ?: arguments
    if (args != null) {
      mGroupId = args.getLong("group_id")
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putLong("group_id", mGroupId)
    super.onSaveInstanceState(outState)
  }

}
