package com.edmodo.app.page.launch.navigation

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.ParentStreamSource
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.launch.navigation.spinner.StreamSourceSelector
import com.edmodo.app.page.launch.navigation.view.ParentTimelineListAdapter
import com.edmodo.app.page.stream.ParentStreamBannerClickListener
import com.edmodo.app.page.todo.TimelineDetailActivity
import com.edmodo.app.page.todo.assignment.DueSectionFooterViewHolder
import com.edmodo.app.page.todo.calendar.TimelineAssignmentCenterFragment
import com.edmodo.app.util.ActivityUtil

/**
 * Base of a parent's timeline pages (upcoming, completed): the to-dos of the child or class chosen
 * in the host's stream source spinner, in two sections.
 */
abstract class ParentsTimelineListFragment :
    TimelineAssignmentCenterFragment<ParentTimelineListAdapter>(),
    ParentStreamBannerClickListener {

    override fun getLayoutId(): Int = R.layout.list_fragment_with_viewstates

    /** The child or class chosen on the host; null shows everything. */
    protected val streamSource: ParentStreamSource?
        get() = (activity as? StreamSourceSelector)?.getSelectedStreamSource()

    /** Opens the tapped to-do in the detail pager, among the page's items. */
    override fun onTimelineItemClick(timelineItem: TimelineItem?, detailTitle: String?) {
        val items = timelineItemsForDetail
        ActivityUtil.startActivity(this, TimelineDetailActivity.createIntent(items, items.indexOf(timelineItem), detailTitle))
    }

    /**
     * Where a tap on a section's footer goes (to the other timeline page).
     */
    internal fun setFooterListener(listener: DueSectionFooterViewHolder.PlannerTopSectionFooterListener?) {
        adapter.setFooterListener(listener)
    }
}
