/*
 * Binds one assignment or quiz row in the teacher review list. setItem picks the content type,
 * each branch gathers the icon, title, due date, creator and class, and setViews writes them into
 * the row. The icon, name and due views are inherited from TimelineItemViewHolder. This holder
 * adds a coloured square and a creator line, found once in init. Any other content type falls back
 * to setUnknownTimeline and is logged.
 */
package com.edmodo.app.page.todo.assignment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.util.Check
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.ExceptionLogUtil

import java.util.Date

class TeacherReviewItemViewHolder(
    v: View,
    listener: TimelineItemViewHolder.TimelineItemViewHolderListener?
) : TimelineItemViewHolder(v, listener) {
    private val mGroupColorSquareView: View
    private val mTvCreator: TextView

    override fun setItem(item: TimelineItem) {
        mTimelineItem = item
        itemView.visibility = View.VISIBLE
        val activity = item.content
        if (activity is Assignment) {
            setAssignment(activity)
        } else if(activity is Quiz) {
            setQuiz(activity)
        } else {
            setUnknownTimeline()
            // Logged instead of thrown, so an unexpected type does not stop binding.
            ExceptionLogUtil.log(IllegalArgumentException("Invalid TimelineItem type: $activity"))
        }
    }

    private fun setAssignment(assignment: Assignment) {
        setViews(
            R.drawable.ic_assignment_active,assignment.title,
            assignment.dueAt, assignment.creator, assignment.genericClass
        )
    }

    private fun setQuiz(quiz: Quiz) {
        setViews(
            R.drawable.ic_quiz_active, if (quiz.quizContent != null) quiz.quizContent?.title else "",
            quiz.dueAt, quiz.creator, quiz.genericClass
        )
    }

    private fun setViews(
        icon: Int, itemName: String?, dueAt: Date?, creator: User?,
        genericClass: GenericClass?
    ) {
        mThumbnailImageView.setImageResource(icon)
        mItemNameTextView.text = itemName
        mItemDueTextView.text = Edmodo.getStringById(
            R.string.due_on_x, DateUtil.getDateWithDayInWeek(dueAt).toString()
        )

        // If the creator or its formal name is null or empty, the square and creator text are not
        // updated and keep whatever the view held before.
        creator?.formalName?.let { formalName ->
            if (!Check.isNullOrEmpty(formalName)) {
                val context = mTvCreator.context
                // The layout must give the square a GradientDrawable background, or this cast
                // throws.
                val background = mGroupColorSquareView.background as GradientDrawable
                // Without a named class the square is blue and the line shows the creator's formal
                // name. With one, it shows the class name in the class colour, or in blue when no
                // colour is set.
                if (genericClass == null || Check.isNullOrEmpty(genericClass.name)) {
                    background.setColor(
                        ContextCompat.getColor(
                            context, R.color.class_color_blue
                        )
                    )
                    mTvCreator.text = context.getString(R.string.creator_title, formalName)
                } else {
                    if (Check.isNullOrEmpty(genericClass.hexColor)) {
                        background.setColor(ContextCompat.getColor(context, R.color.class_color_blue))
                    } else {
                        // parseColor throws IllegalArgumentException on a string it cannot parse.
                        background.setColor(Color.parseColor(genericClass.hexColor))
                    }
                    mTvCreator.text = genericClass.name
                }
            }
        }
    }

    companion object {
        /**
         * Layout for rows bound here; init expects it to contain groupColorSquare and
         * textViewCreator.
         */
        val LAYOUT_ID = R.layout.teacher_timeline_item
    }

    init {
        mGroupColorSquareView = v.findViewById(R.id.groupColorSquare)
        mTvCreator = v.findViewById(R.id.textViewCreator)
    }
}
