/*
 * Binds one class calendar timeline entry into a row with a type icon, a time line, a title and an
 * optional progress line that only teachers see. setData picks a builder by the item's content
 * type. Each builder gathers an icon resource, time text, title and status string from the typed
 * content, then hands them to setView, which writes all four views in one place. Status stays
 * empty for non-teachers, and an empty status hides the progress view.
 */
package com.edmodo.app.page.todo.calendar

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.Task
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.util.DateUtil

import java.util.Date

class ClassCalendarSectionItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * Layout for this holder; it must contain the four view ids looked up below.
         */
        val LAYOUT = R.layout.class_calendar_section_item_view
    }

    private val mIvItemTypeIcon: ImageView = itemView.findViewById(R.id.ivItemTypeIcon)
    private val mTvTime: TextView = itemView.findViewById(R.id.tvTime)
    private val mTvTitle: TextView = itemView.findViewById(R.id.tvTitle)
    private val mTvViewedAndSubmittedCount: TextView = itemView.findViewById(R.id.tvViewedAndSubmittedCount)

    /**
     * A null item, or a content type not matched below, returns without touching the views, so a
     * recycled row keeps what it showed for its previous item.
     */
    fun setData(timelineItem: TimelineItem?) {
        if (null == timelineItem) return
        when (timelineItem.contentType) {
            // assignment
            ApiTypes.ASSIGNMENT -> {
                setAssignment(timelineItem)
            }
            // event
            ApiTypes.EVENT -> {
                setEvent(timelineItem)
            }
            // quiz
            ApiTypes.QUIZ -> {
                setQuiz(timelineItem)
            }
            // task
            ApiTypes.TASK -> {
                setTask(timelineItem)
            }
        }
    }

    private fun setQuiz(timelineItem: TimelineItem) {
        val itemTypeRes: Int = R.drawable.ic_svg_class_calendar_quiz
        var dueDate = ""
        var title = ""
        var status = ""
        // If the content is not a Quiz, the icon and description still say quiz while time, title
        // and status stay empty, so the status view is hidden.
        if (timelineItem.content is Quiz) {
            val quiz = timelineItem.content as Quiz
            dueDate = Edmodo.getStringById(R.string.due_date_x, DateUtil.getHourForPlanner(quiz.dueAt))
            title =  quiz.quizContent?.title ?: ""

            if (Session.isTeacher()) {
                // Viewed text is added only when someone is assigned, and the four spaces separate
                // it from the submitted text, which teachers always get. Example: assignedCount 0
                // gives just the submitted string; assignedCount 25 gives the viewed text, four
                // spaces, then the submitted text.
                if (timelineItem.assignedCount > 0) {
                    status += getViewedCount(timelineItem) + "    "
                }
                status += getSubmittedCount(timelineItem)
            }
        }
        mIvItemTypeIcon.contentDescription = "quiz"
        setView(itemTypeRes, dueDate, title, status)
    }

    private fun setAssignment(timelineItem: TimelineItem) {
        val itemTypeRes: Int = R.drawable.ic_svg_class_calendar_assignment
        var dueDate = ""
        var title = ""
        var status = ""
        if (timelineItem.content is Assignment) {
            val assignment = timelineItem.content as Assignment
            dueDate = Edmodo.getStringById(R.string.due_date_x, DateUtil.getHourForPlanner(assignment.dueAt))
            title =  assignment.title ?: ""
            // Same teacher status rule as quizzes: the viewed count needs a positive assigned
            // count, and the submitted count is always added.
            if (Session.isTeacher()) {
                if (timelineItem.assignedCount > 0) {
                    status += getViewedCount(timelineItem) + "    "
                }
                status += getSubmittedCount(timelineItem)
            }
        }
        mIvItemTypeIcon.contentDescription = "assignment"
        setView(itemTypeRes, dueDate, title, status)
    }

    private fun setEvent(timelineItem: TimelineItem) {
        var itemTypeRes = 0
        var dueDate = ""
        var title = ""
        var status = ""
        if (timelineItem.content is Event) {
            val event = timelineItem.content as Event

            // The checks run in order, so an event flagged both zoom and teams gets the zoom icon.
            // The content description is set inside each branch because it depends on the kind.
            itemTypeRes = when {
                event.isZoom -> {
                    mIvItemTypeIcon.contentDescription = "zoom"
                    R.drawable.ic_svg_class_calender_zoom
                }
                event.isTeams -> {
                    mIvItemTypeIcon.contentDescription = "teams"
                    R.drawable.teams_mask
                }
                event.isAgenda -> {
                    mIvItemTypeIcon.contentDescription = "agenda"
                    R.drawable.ic_svg_class_calender_agenda
                }
                else -> {
                    mIvItemTypeIcon.contentDescription = "event"
                    R.drawable.ic_svg_class_calendar_event
                }
            }

            dueDate = getTimeRange(event.startsAt, event.endsAt)
            // A null or blank title falls back to the description, and to an empty string if that
            // is null too.
            title = if (!event.title.isNullOrBlank()) {
                event.title!!
            } else {
                event.description ?: ""
            }

            // Events show only the viewed count, never a submitted count.
            if (Session.isTeacher()) {
                if (timelineItem.assignedCount > 0) {
                    status += getViewedCount(timelineItem)
                }
            }
        }
        setView(itemTypeRes, dueDate, title, status)
    }

    private fun setTask(timelineItem: TimelineItem) {
        val itemTypeRes = R.drawable.ic_svg_class_calendar_task
        var dueDate = ""
        var title = ""
        var status = ""
        if (timelineItem.content is Task) {
            val task = timelineItem.content as Task
            dueDate = Edmodo.getStringById(R.string.due_date_x, DateUtil.getHourForPlanner(task.dueDate))
            title = task.title ?: ""
            // Tasks, like events, show only the viewed count, and only when the assigned count is
            // positive.
            if (Session.isTeacher()) {
                if (timelineItem.assignedCount > 0) {
                    status += getViewedCount(timelineItem)
                }
            }
        }
        mIvItemTypeIcon.contentDescription = "task"
        setView(itemTypeRes, dueDate, title, status)
    }

    private fun setView(itemTypeIcon: Int, dueDate: String, title: String, viewedAndSubmittedCount: String) {
        mIvItemTypeIcon.setImageResource(itemTypeIcon)
        mTvTime.text = dueDate
        mTvTitle.text = title
        // Visibility is set in both branches because rows are recycled. GONE rather than INVISIBLE
        // lets the row collapse when there is no status.
        if (viewedAndSubmittedCount.isNotEmpty()) {
            mTvViewedAndSubmittedCount.visibility = View.VISIBLE
            mTvViewedAndSubmittedCount.text = viewedAndSubmittedCount
        } else {
            mTvViewedAndSubmittedCount.visibility = View.GONE
        }
    }

    private fun getTimeRange(startDate: Date?, endDate: Date?): String {
        // Same-day events show only the start and end hours; events that span days show both dates
        // instead.
        return if (DateUtil.isSameDay(startDate, endDate)) {
            DateUtil.getHourForPlanner(startDate) + " - " + DateUtil.getHourForPlanner(endDate)
        } else {
            DateUtil.getDateForPlannerEvent(startDate) + " - " + DateUtil.getDateForPlannerEvent(endDate)
        }
    }

    private fun getViewedCount(timelineItem: TimelineItem): String {
        return Edmodo.getStringById(R.string.x_of_y_viewed, timelineItem.viewedCount, timelineItem.assignedCount)
    }

    private fun getSubmittedCount(timelineItem: TimelineItem): String {
        return Edmodo.getStringById(R.string.x_count_submitted, timelineItem.submittedCount)
    }
}
