/*
 * Binds one upcoming timeline row and picks its icon, title and due date by whether the item's
 * content is an assignment or a quiz. Any other content falls back to the unknown-timeline display
 * and is logged as an error.
 */
package com.edmodo.app.page.todo.calendar

import android.view.View
import android.view.ViewGroup
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.todo.assignment.TimelineItemViewHolder
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil
import java.util.Date

class GroupUpcomingItemViewHolder(parent: ViewGroup,
                                  listener: TimelineItemViewHolder.TimelineItemViewHolderListener?
) : TimelineItemViewHolder(ViewUtil.inflateView(R.layout.class_upcoming_timeline_item, parent), listener) {

    override fun setItem(item: TimelineItem) {
        mTimelineItem = item

        // Holders are reused across rows, so visibility is set back each time before the content
        // is applied.
        itemView.visibility = View.VISIBLE

        val content = item.content
        when (content) {
            is Assignment -> setAssignment(content)
            is Quiz -> setQuiz(content)
            else -> {
                setUnknownTimeline()
                ExceptionLogUtil.log(IllegalArgumentException("Invalid TimelineItem type: $content"))
            }
        }
    }

    private fun setAssignment(assignment: Assignment) {
        // Assignments take their title directly, while quizzes take theirs from the nested quiz
        // content.
        setViews(R.drawable.ic_assignment_active, assignment.title, assignment.dueAt)
    }

    private fun setQuiz(quiz: Quiz) {
        val quizContent = quiz.quizContent
        // A quiz without quiz content leaves the row's icon and texts as they were.
        if (quizContent != null) {
            setViews(R.drawable.ic_quiz_active, quizContent.title, quiz.dueAt)
        }
    }

    private fun setViews(thumbnailResId: Int, itemName: String?, dueAtDate: Date?) {
        mThumbnailImageView.setImageResource(thumbnailResId)
        mItemNameTextView.text = itemName
        // The due line fills the due_on_x string with the due date, including its weekday.
        mItemDueTextView.text = mItemDueTextView.context.getString(R.string.due_on_x, DateUtil.getDateWithDayInWeek(dueAtDate).toString())
    }
}
