/*
 * Binds one planner timeline row for the section chosen at construction. The constructor picks the
 * section's header text, colours the borders for the due and done sections, and sends row clicks
 * to the listener. setItem stores the item in mTimelineItem, then hands its content to a per-type
 * setter. Each setter reduces its content to an icon, name, date, creator and class, and the
 * six-argument setViews draws the thumbnail, subtitle and due or late state. Subclasses can
 * override the two border methods and setDueDate.
 */
package com.edmodo.app.page.todo.assignment

import android.graphics.Color
import android.view.View

import androidx.core.content.ContextCompat

import com.edmodo.app.Edmodo
import com.edmodo.app.bindingbridge.ListItemPlannerTimelineBindingBridge
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.planner.CustomClass
import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.MessageContent
import com.edmodo.app.model.datastructure.stream.Task
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.todo.assignment.PlannerListSection.PAST
import com.edmodo.app.page.todo.assignment.PlannerListSection.UPCOMING
import com.edmodo.app.page.todo.assignment.PlannerListSection.WHATS_DONE
import com.edmodo.app.page.todo.assignment.PlannerListSection.WHATS_DUE
import com.edmodo.app.util.Check
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.ExceptionLogUtil

import java.util.Date
import java.util.Locale

open class PlannerTimelineItemViewHolder(
        protected val bindingBridge: ListItemPlannerTimelineBindingBridge,
        listener: TimelineItemViewHolder.TimelineItemViewHolderListener?,
        private val plannerListSection: PlannerListSection?
) : TimelineItemViewHolder(bindingBridge.root, listener) {

    /**
     * Open and called from init, so an override runs before any subclass constructor body and must
     * not depend on subclass properties.
     */
    protected open fun setWhatIsDueBorder(itemView: View) {
        bindingBridge.leftBorder?.setBackgroundResource(com.edmodo.androidlibrary.R.color.core_blue)
        bindingBridge.rightBorder?.setBackgroundResource(com.edmodo.androidlibrary.R.color.core_blue)
        bindingBridge.horizontalBorder?.setBackgroundResource(com.edmodo.androidlibrary.R.color.core_blue)
    }

    protected open fun setWhatIsDoneBorder(itemView: View) {
        bindingBridge.leftBorder?.setBackgroundResource(com.edmodo.androidlibrary.R.color.planner_done_section_background)
        bindingBridge.rightBorder?.setBackgroundResource(com.edmodo.androidlibrary.R.color.planner_done_section_background)
        bindingBridge.horizontalBorder?.setBackgroundResource(com.edmodo.androidlibrary.R.color.planner_done_section_background)
    }

    init {
        val res = bindingBridge.root.resources
        // Only WHATS_DUE and WHATS_DONE change the borders; UPCOMING and PAST keep the layout's
        // own border colours. A null or unknown section is logged and gets an empty title.
        val detailTitle = when (plannerListSection) {
            WHATS_DUE -> {
                setWhatIsDueBorder(bindingBridge.root)
                res.getString(com.edmodo.androidlibrary.R.string.due_section_header)
            }
            UPCOMING -> res.getString(com.edmodo.androidlibrary.R.string.upcoming_section_header)
            WHATS_DONE -> {
                setWhatIsDoneBorder(bindingBridge.root)
                res.getString(com.edmodo.androidlibrary.R.string.done_section_header)
            }
            PAST -> res.getString(com.edmodo.androidlibrary.R.string.past_section_header)
            else -> {
                ExceptionLogUtil.log(IllegalArgumentException("Invalid section: $plannerListSection"))
                ""
            }
        }

        // mTimelineItem is read when the click happens, so the listener gets the item most
        // recently bound (null before any setItem). detailTitle is fixed for the life of the
        // holder.
        bindingBridge.root.setOnClickListener { listener?.onTimelineItemClick(mTimelineItem, detailTitle) }
    }

    override fun setItem(item: TimelineItem) {
        // Must be stored before dispatch, because the four-argument setViews reads the class and
        // content type from mTimelineItem.
        mTimelineItem = item
        bindingBridge.root.visibility = View.VISIBLE

        // Null content falls to the else branch, as does any type other than the four handled.
        when (val content = item.content as MessageContent?) {
            is Assignment -> setAssignment(content)
            is Quiz -> setQuiz(content)
            is Event -> setEvent(content)
            is Task -> setTask(content)
            else -> {
                setUnknownTimeline()
                ExceptionLogUtil.log(IllegalArgumentException("Invalid TimelineItem type: $content"))
            }
        }
    }

    private fun setAssignment(assignment: Assignment) {
        val assignmentDueDate = assignment.dueAt
        setViews(
                com.edmodo.androidlibrary.R.drawable.ic_assignment,
                assignment.title,
                assignmentDueDate,
                assignment.creator
        )
    }

    private fun setQuiz(quiz: Quiz) {
        val quizDueDate = quiz.dueAt
        val quizContent = quiz.quizContent
        // With no quizContent nothing is set, so the row's views are left as they were.
        if (quizContent != null) {
            setViews(
                    com.edmodo.androidlibrary.R.drawable.ic_quiz,
                    quizContent.title,
                    quizDueDate,
                    quiz.creator
            )
        }
    }

    private fun setEvent(event: Event) {
        val eventEndsAt = event.endsAt
        // An event whose title is null or "" is shown by its description instead.
        val eventItemName = if (event.title.isNullOrEmpty())
            event.description
        else
            event.title

        // The flags are checked in order, so an event marked both Zoom and Teams gets the Zoom
        // icon.
        val eventResId =
                if (event.isZoom)
                    com.edmodo.androidlibrary.R.drawable.ic_svg_class_calender_zoom
                else if (event.isTeams)
                    com.edmodo.androidlibrary.R.drawable.teams_mask
                else if (event.isAgenda)
                    com.edmodo.androidlibrary.R.drawable.ic_svg_class_calender_agenda
                else
                    com.edmodo.androidlibrary.R.drawable.ic_svg_class_calendar_event

        setViews(eventResId, eventItemName, eventEndsAt, event.creator)
    }

    private fun setTask(task: Task) {
        // Content types: 1 assignment, 2 event, 3 quiz, 15 task
        val (iconResId, contentType) = when (task.category!!.toLowerCase(Locale.US)) {
            "assignment" -> com.edmodo.androidlibrary.R.drawable.ic_assignment to 1
            "quiz" -> com.edmodo.androidlibrary.R.drawable.ic_quiz to 3
            "event" -> com.edmodo.androidlibrary.R.drawable.ic_event to 2
            else -> com.edmodo.androidlibrary.R.drawable.ic_task to 15
        }
        val dueDate = task.dueDate
        // The row reads only the class's name and colour.
        val taskClass = task.taskClass?.let { CustomClass(0, it.className, it.hexColor) }
        // This calls the six-argument overload directly, so the task's own category decides the
        // content type instead of the item's, and no creator is shown.
        setViews(
                iconResId,
                contentType,
                task.contentText,
                dueDate,
                null,
                taskClass
        )
    }

    /**
     * Takes the class and content type from the bound item rather than from the content object. A
     * null item or null contentType gives type 15.
     */
    private fun setViews(
            iconResId: Int,
            itemName: String?,
            dueAtDate: Date?,
            creator: User?
    ) {
        val timelineItem = mTimelineItem
        val content = timelineItem?.content
        val genericClass = content?.genericClass
        val contentType = timelineItem?.contentType ?: 15
        setViews(iconResId, contentType, itemName, dueAtDate, creator, genericClass)
    }

    private fun setViews(
            iconResId: Int,
            contentType: Int,
            itemName: String?,
            dueAtDate: Date?,
            creator: User?,
            genericClass: GenericClass?
    ) {
        val context = mThumbnailImageView.context
        var groupName: String? = null
        // Uses the class's hex colour when there is one, otherwise class_color_blue. A malformed
        // hex string makes Color.parseColor throw IllegalArgumentException.
        val colorInt: Int =
                if (genericClass != null) {
                    groupName = genericClass.name
                    if (Check.isNullOrEmpty(genericClass.hexColor)) {
                        ContextCompat.getColor(context, com.edmodo.androidlibrary.R.color.class_color_blue)
                    } else {
                        Color.parseColor(genericClass.hexColor)
                    }
                } else {
                    ContextCompat.getColor(context, com.edmodo.androidlibrary.R.color.class_color_blue)
                }

        mThumbnailImageView.setImageResource(iconResId)
        mThumbnailImageView.setBackgroundColor(colorInt)
        mItemNameTextView.text = itemName
        showContentTypeAndGroup(contentType, groupName, creator)
        // Due and upcoming rows hide the check mark and show the due container only when there is
        // a date. Done, past and null-section rows show the check mark and never show a due date.
        if (
                plannerListSection == WHATS_DUE
                || plannerListSection == UPCOMING
        ) {
            bindingBridge.imageViewCheck.visibility = View.GONE
            if (dueAtDate != null) {
                bindingBridge.dueDateContainer.visibility = View.VISIBLE
                // Compared with the clock at bind time: a date one minute ago shows the red late
                // icon, one minute ahead shows the black clock.
                if (dueAtDate.before(Date())) {
                    setLate()
                } else {
                    bindingBridge.imageViewClockIcon.visibility = View.VISIBLE
                    bindingBridge.imageViewClockIcon.setImageResource(com.edmodo.androidlibrary.R.drawable.ic_clock)
                    mItemDueTextView.setTextColor(ContextCompat.getColor(mItemDueTextView.context, com.edmodo.androidlibrary.R.color.black))
                }

            } else {
                bindingBridge.dueDateContainer.visibility = View.GONE
            }
        } else {
            bindingBridge.imageViewCheck.visibility = View.VISIBLE
            bindingBridge.dueDateContainer.visibility = View.GONE
        }
        // Runs in every branch, so the due text is updated even when its container is hidden.
        setDueDate(dueAtDate)
    }

    private fun setLate() {
        bindingBridge.imageViewClockIcon.visibility = View.VISIBLE
        bindingBridge.imageViewClockIcon.setImageResource(com.edmodo.androidlibrary.R.drawable.ic_late)
        mItemDueTextView.setTextColor(
                ContextCompat.getColor(
                        mItemDueTextView.context,
                        com.edmodo.androidlibrary.R.color.core_red
                )
        )
    }

    /**
     * A null date returns early and leaves the previous text in place. Otherwise the date is
     * formatted by DateUtil.getDateTimeForPlanner and put into the due_on_x string.
     */
    protected open fun setDueDate(dueAtDate: Date?) {
        if (dueAtDate == null) {
            return
        }
        val postFix = Edmodo.getStringById(
                com.edmodo.androidlibrary.R.string.due_on_x,
                DateUtil.getDateTimeForPlanner(dueAtDate)
        )
        mItemDueTextView.text = postFix
    }

    /**
     * Builds "type | group", or "type | creator line" when there is no group name, because the
     * group name wins over the creator. For example, type "Quiz" with group "Math" gives "Quiz |
     * Math". Content types outside the four ApiTypes values add no type text, and an empty result
     * hides the view.
     */
    private fun showContentTypeAndGroup(contentType: Int, groupName: String?, creator: User?) {
        val sb = StringBuilder()
        val content: String? = when (contentType) {
            ApiTypes.ASSIGNMENT -> Edmodo.getStringById(com.edmodo.androidlibrary.R.string.timeline_type_assignment)
            ApiTypes.QUIZ -> Edmodo.getStringById(com.edmodo.androidlibrary.R.string.timeline_type_quzi)
            ApiTypes.EVENT -> Edmodo.getStringById(com.edmodo.androidlibrary.R.string.timeline_type_event)
            ApiTypes.TASK -> Edmodo.getStringById(com.edmodo.androidlibrary.R.string.timeline_type_task)
            else -> null
        }

        if (!content.isNullOrEmpty()) {
            sb.append(content)
        }

        if (!groupName.isNullOrEmpty()) {
            if (sb.isNotEmpty()) {
                sb.append(" | ")
            }
            sb.append(groupName)
        } else {
            val creatorName = creator?.formalName
            if (!creatorName.isNullOrEmpty()) {
                if (sb.isNotEmpty()) {
                    sb.append(" | ")
                }
                val postCreated = Edmodo.getStringById(com.edmodo.androidlibrary.R.string.creator_title, creatorName)
                sb.append(postCreated)
            }
        }
        if (sb.isNotEmpty()) {
            bindingBridge.tvContentTypeAndGroup.text = sb.toString()
            bindingBridge.tvContentTypeAndGroup.visibility = View.VISIBLE
        } else {
            bindingBridge.tvContentTypeAndGroup.visibility = View.GONE
        }
    }
}
