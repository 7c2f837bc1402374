/*
 * Binds one TimelineItem to a no-due-date row. A null item hides the row container. An item whose
 * content is a Task shows the container, picks an icon and an accessibility label from the task's
 * category, and sets the title. Any other content is logged and the views are left as they were.
 */
package com.edmodo.app.page.todo.calendar

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Task
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.util.ExceptionLogUtil
import java.util.Locale

class NoDueDateViewHolder(view: View)
    : RecyclerView.ViewHolder(view) {

    companion object {
        val LAYOUT_ID = R.layout.item_no_due_date
    }

    private val mLayoutContainer = view.findViewById<View>(R.id.layoutContainerStudentPlanContent)
    private val mIvType = view.findViewById<ImageView>(R.id.ivType)
    /**
     * The nullable type allows a layout without tvTitle; in that case the title is simply not set.
     */
    private val mTvTitle = view.findViewById<TextView?>(R.id.tvTitle)

    fun setItem(item: TimelineItem?) {
        if (item != null) {
            val content = item.content
            if (content is Task) {
                mLayoutContainer.visibility = View.VISIBLE
                setTask(content)
            } else {
                // Visibility is not touched in this branch, so a recycled row keeps whatever it
                // showed before.
                ExceptionLogUtil.log(IllegalArgumentException("Invalid TimelineItem type: $content"))
            }

        } else {
            mLayoutContainer.visibility = View.GONE
        }
    }

    private fun setTask(task: Task) {
        // Lowercasing with Locale.US lets "Quiz" or "QUIZ" match "quiz". A null or unknown
        // category falls through to the generic task icon.
        when (task.category?.toLowerCase(Locale.US)) {
            "event" -> {
                mIvType.contentDescription = "Event"
                mIvType.setImageResource(R.drawable.ic_calendar_event)
            }

            "quiz" -> {
                mIvType.contentDescription = "Quiz"
                mIvType.setImageResource(R.drawable.ic_calendar_quiz)
            }

            "assignment" -> {
                mIvType.contentDescription = "Assignment"
                mIvType.setImageResource(R.drawable.ic_calendar_assignment)
            }

            else -> {
                mIvType.contentDescription = "Task"
                mIvType.setImageResource(R.drawable.ic_calendar_task)
            }
        }

        mTvTitle?.text = task.contentText
    }
}
