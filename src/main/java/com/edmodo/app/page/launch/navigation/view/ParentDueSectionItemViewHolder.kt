/*
 * Planner timeline row for the parent due list. It overrides the base holder's border hooks for
 * both the what's-due and the what's-done sections with one shared style. It also overrides the
 * due-date hook so that past dates read as late. Everything else comes from
 * PlannerTimelineItemViewHolder.
 */
package com.edmodo.app.page.launch.navigation.view

import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.bindingbridge.ListItemPlannerTimelineBindingBridge
import com.edmodo.app.page.todo.assignment.PlannerListSection
import com.edmodo.app.page.todo.assignment.PlannerTimelineItemViewHolder
import com.edmodo.app.page.todo.assignment.TimelineItemViewHolder
import com.edmodo.app.util.DateUtil

import java.util.Date

class ParentDueSectionItemViewHolder(
    bindingBridge: ListItemPlannerTimelineBindingBridge,
    listener: TimelineItemViewHolder.TimelineItemViewHolderListener?,
    plannerListSection: PlannerListSection
): PlannerTimelineItemViewHolder(bindingBridge, listener, plannerListSection) {

    override fun setWhatIsDueBorder(view: View) {
        setBorder(view)
    }

    override fun setWhatIsDoneBorder(view: View) {
        setBorder(view)
    }

    /**
     * Hides the bridge's left and right borders and paints the horizontal one white, then shows
     * the leftLine and rightLine views inside itemView. Views the layout lacks are skipped through
     * safe calls.
     */
    private fun setBorder(itemView: View?) {
        bindingBridge.leftBorder?.visibility = View.GONE
        bindingBridge.rightBorder?.visibility = View.GONE
        bindingBridge.horizontalBorder?.setBackgroundResource(R.color.white)

        val viewLeft: View? = itemView?.findViewById(R.id.leftLine)
        val viewRight: View? = itemView?.findViewById(R.id.rightLine)
        viewLeft?.visibility = View.VISIBLE
        viewRight?.visibility = View.VISIBLE
    }

    override fun setDueDate(dueAtDate: Date?) {
        // The due date is compared with the current moment. A date earlier than now, such as
        // yesterday, gets the late text with the planner date format. A null or future date falls
        // back to the base formatting.
        if (dueAtDate != null && dueAtDate.before(Date())) {
             mItemDueTextView.text =
                Edmodo.getStringById(
                    R.string.late_on_x,
                    DateUtil.getDateTimeForPlanner(dueAtDate)
                )
        }
        else {
            super.setDueDate(dueAtDate)
        }
    }
}
