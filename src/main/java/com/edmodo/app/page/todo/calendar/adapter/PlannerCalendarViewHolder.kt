/*
 * Binds one row of the planner calendar list: setItem picks the first of Assignment, Quiz, Event
 * or Task that the TimelineItem's content is, and passes it to a setter. That setter fills the
 * type icon, time, title and class panel. setItem then chooses the status label from the item's
 * flags and assignment status, and sets a click listener that reports the row's date and item to
 * the listener. The class panel is shared state: showGroupOrUserNamePanel, showClassNamePanel and
 * showUserAvatars switch between a class colour swatch and up to three user avatars, and each bind
 * rewrites the visibilities it touches because holders are reused. Holders are built only through
 * create, since the constructor is private.
 */
package com.edmodo.app.page.todo.calendar.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.Task
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.todo.assignment.data.AssignmentStatus
import com.edmodo.app.page.todo.calendar.adapter.PlannerCalendarAdapter.PlannerCalendarItemListener
import com.edmodo.app.util.Check
import com.edmodo.app.util.ClassColorUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.library.core.kotlin.UTCDate
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.ui.util.ImageUtil
import java.util.Locale

class PlannerCalendarViewHolder private constructor(
    view: View,
    private val mListener: PlannerCalendarItemListener
) : RecyclerView.ViewHolder(view) {

    private val mLayoutMainContent: View = view.findViewById(R.id.layoutMainContent)

    private val mIvType: ImageView = view.findViewById(R.id.ivType)
    private val mTvTime: TextView = view.findViewById(R.id.tvTime)
    private val mTvStatus: TextView = view.findViewById(R.id.tvStatus)
    /**
     * Nullable because the inflated layout may not contain tvTitle; every write to it goes through
     * ?. so a missing view is skipped.
     */
    private val mTvTitle: TextView? = view.findViewById(R.id.tvTitle)

    /**
     * itemView is the same view passed to the constructor, so these lookups search the same
     * hierarchy as the ones above.
     */
    private val mLayoutClassDetails: View = itemView.findViewById(R.id.layoutClassDetails)
    private val mIvAvatar1: ImageView = itemView.findViewById(R.id.ivAvatar1)
    private val mIvAvatar2: ImageView = itemView.findViewById(R.id.ivAvatar2)
    private val mIvAvatar3: ImageView = itemView.findViewById(R.id.ivAvatar3)
    private val mLayoutUserAvatars: ViewGroup = itemView.findViewById(R.id.layoutUserAvatars)
    private val mClassColorView: View = itemView.findViewById(R.id.classColorView)
    private val mTvClassName: TextView = itemView.findViewById(R.id.tvClassName)

    /**
     * Called on each bind; when item is null or its content is none of the four handled types,
     * only the main content is hidden and the method returns before the status label or click
     * listener is touched.
     */
    fun setItem(date: UTCDate, item : TimelineItem?) {
        val itemContent = item?.content
        if (itemContent is Assignment) {
            mLayoutMainContent.visibility = View.VISIBLE
            setAssignment(itemContent)
        } else if (itemContent is Quiz) {
            mLayoutMainContent.visibility = View.VISIBLE
            setQuiz(itemContent)
        } else if (itemContent is Event) {
            mLayoutMainContent.visibility = View.VISIBLE
            setEvent(itemContent)
        } else if (itemContent is Task) {
            mLayoutMainContent.visibility = View.VISIBLE
            setTask(itemContent)
        } else {
            mLayoutMainContent.visibility = View.GONE
            return
        }

        // The !! holds because reaching here means item?.content was non-null, so item is
        // non-null.
        if (item!!.isEvent) {
            // For events, the isLate flag alone decides: when it is set the completed label is
            // shown, otherwise the status is hidden.
            if (item.isLate) {
                mTvStatus.setBackgroundResource(R.drawable.bg_calendar_item_status_complete)
                mTvStatus.setText(R.string.calendar_timeline_completed)
                mTvStatus.visibility = View.VISIBLE
            } else {
                mTvStatus.visibility = View.GONE
            }
        } else if ((item.isQuiz || item.isAssignment) && item.isUserCanGrade) {
            if (item.isCompleted) {
                mTvStatus.setBackgroundResource(R.drawable.bg_calendar_item_status_complete)
                mTvStatus.setText(R.string.calendar_timeline_completed)
                mTvStatus.visibility = View.VISIBLE
            } else {
                mTvStatus.visibility = View.GONE
            }
        } else {
            // Tracks whether the assignment status branch decided the label; the else case of the
            // when and a null status leave it false so the flag fallback below runs.
            var hasSetStatusLabel = false
            item.assignmentStatus?.let {
                when (it) {
                    // Not viewed and viewed both fall back to lateness: late shows the late label,
                    // otherwise the status is hidden, and either way the fallback is skipped.
                    AssignmentStatus.NOT_VIEW, AssignmentStatus.VIEWED -> {
                        if (item.isLate) {
                            mTvStatus.visibility = View.VISIBLE
                            mTvStatus.setBackgroundResource(R.drawable.bg_calendar_item_status_late)
                            mTvStatus.setText(R.string.calendar_timeline_late)
                            hasSetStatusLabel = true
                        } else {
                            mTvStatus.visibility = View.GONE
                            hasSetStatusLabel = true
                        }
                    }
                    AssignmentStatus.SUBMITTED, AssignmentStatus.SUBMITTED_LATE -> {
                        // Both submitted states show the SUBMITTED label, so a late submission
                        // reads the same as an on-time one.
                        mTvStatus.text = AssignmentStatus.SUBMITTED.label
                        mTvStatus.visibility = View.VISIBLE
                        mTvStatus.setBackgroundResource(R.drawable.bg_calendar_item_status_complete)
                        hasSetStatusLabel = true
                    }
                    AssignmentStatus.MARK_COMPLETED -> {
                        mTvStatus.text = it.label
                        mTvStatus.visibility = View.VISIBLE
                        mTvStatus.setBackgroundResource(R.drawable.bg_calendar_item_status_complete)
                        hasSetStatusLabel = true
                    }
                    AssignmentStatus.GRADED -> {
                        mTvStatus.text = it.label
                        mTvStatus.visibility = View.VISIBLE
                        mTvStatus.setBackgroundResource(R.drawable.bg_calendar_item_status_complete)
                        hasSetStatusLabel = true
                    }
                    AssignmentStatus.RESUBMISSION -> {
                        mTvStatus.setText(R.string.resubmission_requested)
                        mTvStatus.visibility = View.VISIBLE
                        mTvStatus.setBackgroundResource(R.drawable.bg_calendar_item_status_complete)
                        hasSetStatusLabel = true
                    }
                    else -> {
                    }
                }
            }

            // Fall back to the completed/late flags when the assignment status gave no label
            if (!hasSetStatusLabel) {
                // Completion outranks lateness: e.g. no assignment status, isCompleted false and
                // isLate true gives the late label; isCompleted true gives completed whatever
                // isLate is.
                if (item.isCompleted) {
                    mTvStatus.setBackgroundResource(R.drawable.bg_calendar_item_status_complete)
                    mTvStatus.setText(R.string.calendar_timeline_completed)
                    mTvStatus.visibility = View.VISIBLE
                } else if (item.isLate) {
                    mTvStatus.setBackgroundResource(R.drawable.bg_calendar_item_status_late)
                    mTvStatus.setText(R.string.calendar_timeline_late)
                    mTvStatus.visibility = View.VISIBLE
                } else {
                    mTvStatus.visibility = View.GONE
                }
            }
        }

        // Replaced on every successful bind so the lambda captures this row's current date and
        // item rather than a reused holder's earlier ones.
        mLayoutMainContent.setOnClickListener {
            mListener.onCalendarItemClick(date, item)
        }
    }

    private fun setAssignment(assignment: Assignment) {
        val dueAt = assignment.dueAt
        mIvType.setImageResource(R.drawable.ic_calendar_assignment)
        mIvType.contentDescription = "Assignment"
        // The due time is formatted by DateUtil.getAmPm; the title falls back to an empty string
        // when absent.
        mTvTime.text = DateUtil.getAmPm(dueAt)
        mTvTitle?.text = assignment.title ?: ""
        // Null entries are dropped; a missing recipients object passes null lists to the helper,
        // which then decides the class type and name from those nulls.
        val groups = assignment.recipients?.groups?.filterNotNull()
        val users = assignment.recipients?.users?.filterNotNull()
        val usersGroups = assignment.usersGroups

        val classType = GroupGenerateHelper.generateClassType(groups, users)
        val className = GroupGenerateHelper.generateClassName(
            itemView.context, groups, users, usersGroups, classType
        )

        showGroupOrUserNamePanel(groups, users, classType)
        mTvClassName.text = className
        mLayoutClassDetails.visibility = View.VISIBLE
    }

    private fun setQuiz(quiz: Quiz) {
        val quizContent = quiz.quizContent
        val dueAt = quiz.dueAt
        mIvType.setImageResource(R.drawable.ic_calendar_quiz)
        mIvType.contentDescription = "Quiz"
        mTvTime.text = DateUtil.getAmPm(dueAt)
        mTvTitle?.text = quizContent?.title
        // Stays empty when the quiz has no recipients, in which case the avatar/colour panel is
        // left untouched but the class details row is still shown.
        var className = ""
        if (quiz.recipients != null) {
            val groups = quiz.recipients?.groups?.filterNotNull()
            val users = quiz.recipients?.users?.filterNotNull()
            val usersGroups = quiz.usersGroups

            val classType = GroupGenerateHelper.generateClassType(groups, users)
            className = GroupGenerateHelper.generateClassName(
                itemView.context, groups, users, usersGroups, classType
            )
            showGroupOrUserNamePanel(groups, users, classType)
        }
        mTvClassName.text = className
        mLayoutClassDetails.visibility = View.VISIBLE
    }

    private fun setEvent(event: Event) {
        val startsAt = event.startsAt
        val endsAt = event.endsAt
        // Icon priority is Zoom, then Teams, then agenda, then the generic event icon, so an event
        // flagged as more than one uses the first match.
        if (event.isZoom) {
            mIvType.setImageResource(R.drawable.ic_svg_zoom_40)
            mIvType.contentDescription = "Event-Zoom"
        } else if (event.isTeams) {
            mIvType.setImageResource(R.drawable.teams_mask)
            mIvType.contentDescription = "Event-Teams"
        } else if (event.isAgenda) {
            mIvType.setImageResource(R.drawable.ic_svg_class_calender_agenda_gray)
            mIvType.contentDescription = "Event-Agenda"
        } else {
            mIvType.setImageResource(R.drawable.ic_calendar_event)
            mIvType.contentDescription = "Event-Other"
        }

        // Agenda events show a fixed label in place of a time; other events show "start - end"
        // built from both times through the x_dash_y string.
        mTvTime.text = if (event.isAgenda) {
            Edmodo.getStringById(R.string.class_agenda)
        } else {
            Edmodo.getStringById(
                R.string.x_dash_y, DateUtil.getAmPm(startsAt),
                DateUtil.getAmPm(endsAt)
            )
        }

        // Title falls back from title to contentText to an empty string.
        mTvTitle?.text = event.title ?: event.contentText ?: ""

        // Agenda, Zoom and Teams events fill the class panel the same way; every other event hides
        // it.
        if (event.isAgenda) {
            val groups = event.recipients?.groups?.filterNotNull()
            val users = event.recipients?.users?.filterNotNull()
            val usersGroups = event.usersGroups

            val classType = GroupGenerateHelper.generateClassType(groups, users)
            val className = GroupGenerateHelper.generateClassName(
                itemView.context, groups, users, usersGroups, classType
            )
            showGroupOrUserNamePanel(groups, users, classType)
            mTvClassName.text = className
            mLayoutClassDetails.visibility = View.VISIBLE
        } else if (event.isZoom || event.isTeams) {
            val groups = event.recipients?.groups?.filterNotNull()
            val users = event.recipients?.users?.filterNotNull()
            val usersGroups = event.usersGroups

            val classType = GroupGenerateHelper.generateClassType(groups, users)
            val className = GroupGenerateHelper.generateClassName(
                itemView.context, groups, users, usersGroups, classType
            )

            showGroupOrUserNamePanel(groups, users, classType)
            mTvClassName.text = className
            mLayoutClassDetails.visibility = View.VISIBLE

        } else {
            mTvClassName.text = ""
            mLayoutClassDetails.visibility = View.GONE
        }
    }

    private fun setTask(task: Task) {
        val dueDate = task.dueDate
        // Lowercasing with Locale.US makes "Quiz" and "QUIZ" both match "quiz" regardless of
        // device locale; a null category falls to the generic task icon.
        when (task.category?.lowercase(Locale.US)) {
            "assignment" -> {
                mIvType.setImageResource(R.drawable.ic_calendar_assignment)
                mIvType.contentDescription = "Task-Assignment"
            }
            "event" -> {
                mIvType.setImageResource(R.drawable.ic_calendar_event)
                mIvType.contentDescription = "Task-Event"
            }
            "quiz" -> {
                mIvType.setImageResource(R.drawable.ic_calendar_quiz)
                mIvType.contentDescription = "Task-Quiz"
            }
            else -> {
                mIvType.setImageResource(R.drawable.ic_calendar_task)
                mIvType.contentDescription = "Task-Other"
            }
        }
        mTvTime.text = DateUtil.getAmPm(dueDate)
        // Uses contentText when present, otherwise the description.
        mTvTitle?.text = task.contentText ?: task.description
        val className = task.taskClass?.className
        // Tasks carry their class directly, so the name and colour come from taskClass instead of
        // recipients; a null or empty name hides the whole class row.
        if (className.isNullOrEmpty()) {
            mTvClassName.text = ""
            mLayoutClassDetails.visibility = View.GONE
        } else {
            showClassNamePanel(className, task.taskClass?.hexColor)
            mTvClassName.text = className
            mLayoutClassDetails.visibility = View.VISIBLE
        }
    }

    /**
     * Public override of the title after binding; does nothing when the layout has no title view.
     */
    fun setTitle(itemName: String?) {
        val tvTitle = mTvTitle ?: return
        tvTitle.text = itemName
    }

    /**
     * classType, computed by GroupGenerateHelper from the same lists, selects a colour swatch or
     * avatars; when it asks for neither, both views keep their previous visibility.
     */
    private fun showGroupOrUserNamePanel(groups: List<Group>?, users: List<User>?, classType: Int) {
        if (GroupGenerateHelper.needShowClassColor(classType)) {
            // With a colour class type but no groups, the swatch and avatar views are not changed.
            if (!Check.isNullOrEmpty(groups)) {
                mLayoutUserAvatars.visibility = View.GONE
                mClassColorView.visibility = View.VISIBLE
                // Only the first group's colour is shown, even when several groups are recipients.
                groups?.get(0)?.let {
                    ClassColorUtil.setColor(mClassColorView, it.hexColor)
                }
            }
        } else if (GroupGenerateHelper.needShowUserAvatars(classType)) {
            mLayoutUserAvatars.visibility = View.VISIBLE
            mClassColorView.visibility = View.GONE
            showUserAvatars(users)
        }
    }

    private fun showClassNamePanel(className: String?, hexColor: String?) {
        // Avatars are always hidden here; the swatch is shown only when both the class name and
        // its colour are non-empty.
        mLayoutUserAvatars.visibility = View.GONE
        if (className.isNullOrEmpty() || hexColor.isNullOrEmpty()) {
            mClassColorView.visibility = View.GONE
        } else {
            mClassColorView.visibility = View.VISIBLE
            ClassColorUtil.setColor(mClassColorView, hexColor)
        }
    }

    /**
     * Fills up to three avatar slots from the first three list entries; entries past the third are
     * not shown.
     */
    private fun showUserAvatars(users: List<User>?) {
        if (users == null) {
            mLayoutUserAvatars.visibility = View.GONE
            return
        }

        // An empty list still makes the avatar container visible, though all three slots below end
        // up hidden.
        mLayoutUserAvatars.visibility = View.VISIBLE

        val usersSize = users.size
        // Each slot is shown only when the list reaches that index and the entry is non-null; e.g.
        // two users show avatars 1 and 2 and hide 3.
        if (usersSize > 0 && users[0] != null) {
            mIvAvatar1.visibility = View.VISIBLE
            ImageUtil.loadUserAvatarImage(
                mIvAvatar1.context, users[0]?.smallAvatar, mIvAvatar1,
                ImageUtil.CircleRadius.MIDDLE
            )
        } else {
            mIvAvatar1.visibility = View.GONE
        }

        if (usersSize > 1 && users[1] != null) {
            mIvAvatar2.visibility = View.VISIBLE
            ImageUtil.loadUserAvatarImage(
                mIvAvatar2.context, users[1]?.smallAvatar, mIvAvatar2,
                ImageUtil.CircleRadius.MIDDLE
            )
        } else {
            mIvAvatar2.visibility = View.GONE
        }

        if (usersSize > 2 && users[2] != null) {
            mIvAvatar3.visibility = View.VISIBLE
            ImageUtil.loadUserAvatarImage(
                mIvAvatar3.context, users[2]?.smallAvatar, mIvAvatar3,
                ImageUtil.CircleRadius.MIDDLE
            )
        } else {
            mIvAvatar3.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Layout inflated for every holder; create is the only way to build one, so each holder
         * has this view hierarchy.
         */
        val LAYOUT_ID = R.layout.item_student_planner_calendar

        fun create(
            parent: ViewGroup,
            listener: PlannerCalendarItemListener
        ): PlannerCalendarViewHolder {
            // Inflates against parent, the RecyclerView the adapter passes in, so the row's view
            // is created for that parent.
            val view = parent.inflate(LAYOUT_ID)
            return PlannerCalendarViewHolder(view, listener)
        }
    }
}
