/*
 * Binds a stream message whose content is an assignment timeline item into the assignment card
 * layout. setItem runs the base binding and then setContent, which fills the title, submission
 * count and Markwon-rendered description, and sets up the action button according to the session
 * role. It then picks one of two due-date lines: setGraderView for users who can grade, or
 * setSubmitterView, which builds a multi-colored spanned string of date and status. Views are
 * looked up once at construction into nullable fields, so a view missing from the layout is
 * skipped rather than failing.
 */
package com.edmodo.app.page.stream.views

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.StreamLayoutAssignmentBinding
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.todo.assignment.data.AssignmentStatus
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.setupMarkwon

/**
 * Item view holder for assignment.
 * @param binding [StreamLayoutAssignmentBinding]
 * @param callback [MessageCallback]
 * @param viewStatus Int
 */

class AssignmentViewHolder(
    private val binding: StreamLayoutAssignmentBinding,
    callback: MessageCallback?,
    viewStatus: Int
) : BaseMessageViewHolder(binding.root, callback, viewStatus) {

    /**
     * Each lookup is nullable and every use below goes through ?., so a layout variant lacking one
     * of these ids simply leaves that part unset.
     */
    private val ivAssignmentIcon: ImageView? = binding.root.findViewById(R.id.imageViewThumbnail)
    private val ivAssignmentIconBackground: ImageView? = binding.root.findViewById(R.id.circleCrop)
    private val tvAssignmentName: TextView? = binding.root.findViewById(R.id.textViewAssignmentName)
    private val tvDueDate: TextView? = binding.root.findViewById(R.id.tvDueDate)
    private val tvContent: TextView? = binding.root.findViewById(R.id.tvContent)
    private val tvSubmitted: TextView? = binding.root.findViewById(R.id.tvSubmitted)
    private val btnAction: Button? = binding.root.findViewById(R.id.btnGo)

    override fun setItem(message: Message?) {
        // The base class binds its shared parts first; setContent then fills the
        // assignment-specific views.
        super.setItem(message)

        setContent(message)
    }

    private fun setContent(message: Message?) {
        // The circle behind the icon takes the class color, and bringToFront raises the icon above
        // its siblings so the colored background does not cover it.
        ivAssignmentIconBackground?.setBackgroundColor(getClassColor(message))
        ivAssignmentIcon?.bringToFront()

        // Both casts are safe casts: a message whose content is not a TimelineItem, or an item
        // whose content is not an Assignment, leaves these null and skips the text fields.
        val timelineItem = message?.content as? TimelineItem
        val assignment = timelineItem?.content as? Assignment
        if (assignment != null) {
            tvAssignmentName?.text = assignment.title
            tvSubmitted?.text = binding.root.context.getString(
                R.string.show_submitted,
                timelineItem!!.numLatestSubmissions
            )
            tvContent?.let { it.setupMarkwon(assignment.description) }
        }

        // Parents get no action button; every other role sees a "view assignment" button that
        // passes the whole message to the callback.
        if (Session.isParent()) {
            btnAction?.visibility = View.GONE
        } else {
            btnAction?.visibility = View.VISIBLE
            btnAction?.setText(R.string.view_assignment)
            btnAction?.setOnClickListener {
                mCallback?.onAssignmentActionButtonClick(message)
            }
        }

        // Graders get the due date plus the submission count, while everyone else gets a status
        // line, which needs both a status and an assignment.
        if (timelineItem != null) {
            if (timelineItem.isUserCanGrade) {
                setGraderView(timelineItem)
            } else {
                val status = timelineItem.assignmentStatus
                if (status != null && assignment != null) {
                    setSubmitterView(status, assignment)
                }
            }
        }
    }

    private fun setGraderView(timelineItem: TimelineItem) {
        // The context comes from tvDueDate itself, so without that view there is nothing to write
        // and the method returns early.
        val context: Context = tvDueDate?.context ?: return
        val assignment = timelineItem.content as? Assignment
        val dueStr = DateUtil.getDateTimeString(assignment?.dueAt)
        val label = context.getString(R.string.due_date_x, dueStr)
        tvDueDate?.text = label
        tvDueDate?.setTextColor(ContextCompat.getColor(context, R.color.black2))

        tvSubmitted?.visibility = View.VISIBLE
    }

    private fun setSubmitterView(status: AssignmentStatus, assignment: Assignment) {
        val context: Context = tvDueDate?.context ?: return
        val grade = assignment.grade
        // The submission count is a grader-only detail, so it is hidden here and shown again in
        // setGraderView.
        tvSubmitted?.visibility = View.GONE

        val dateString = SpannableStringBuilder()
        val dueAtValue = assignment.dueAt
        // A submitted assignment with a submission shows its submit date in black2 in place of the
        // due date.
        if (assignment.isSubmitted && assignment.submission != null) {
            val submitDateStr =
                DateUtil.getDateTimeString(assignment.submission?.submittedAt)
            val date =
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.black2))
            // Each piece records its start offset before appending, so the span covers exactly the
            // newly appended text; SPAN_INCLUSIVE_EXCLUSIVE keeps later appends at the end outside
            // this span.
            val start = dateString.length
            dateString.append(
                context.getString(
                    R.string.submitted_date_x,
                    submitDateStr
                )
            )
            dateString.setSpan(date, start, dateString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // The separator puts the status text that follows on the same line as the date, for
            // example "Submitted …" · status.
            dateString.append(" · ")
        } else {
            val dueString = DateUtil.getDateTimeString(dueAtValue)
            // When the due-date string is empty, neither a due label nor a separator is added and
            // the line starts directly with the status.
            if (dueString.isNotEmpty()) {
                // A due date before now switches both the wording and the color, so an assignment
                // due yesterday gets the late label in core_red, while one due tomorrow gets the
                // plain label in black2.
                val isLate = DateUtil.isBeforeCurrentDate(dueAtValue)
                val dueDateLabel = if (isLate) {
                    context.getString(R.string.late_due_date_x, dueString)
                } else {
                    context.getString(R.string.due_date_x, dueString)
                }
                val dueDateTextColor =
                    if (isLate) R.color.core_red else R.color.black2
                val date = ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        dueDateTextColor
                    )
                )
                val start = dateString.length
                dateString.append(dueDateLabel)
                dateString.setSpan(date, start, dateString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                dateString.append(" · ")
            }
        }

        when (status) {
            AssignmentStatus.SUBMITTED, AssignmentStatus.SUBMITTED_LATE -> {
                val submitted = ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.color_assignment_submitted_state
                    )
                )
                val start = dateString.length
                // SUBMITTED_LATE shares this branch and deliberately shows the SUBMITTED label, so
                // both states read the same.
                dateString.append(AssignmentStatus.SUBMITTED.label)
                dateString.setSpan(
                    submitted, start,
                    dateString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }

            AssignmentStatus.RESUBMISSION -> {
                val resubmission = ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.color_assignment_request_submission_state
                    )
                )
                val start = dateString.length
                dateString.append(
                    context.getString(R.string.resubmission_requested)
                )
                dateString.setSpan(
                    resubmission, start,
                    dateString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }

            AssignmentStatus.GRADED -> {
                val graded =
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.black))
                val start = dateString.length
                // With a gradeScore of 8 and a gradeTotal of 10 this appends the GRADED label, a
                // space and "8/10"; if grade is null, both parts become empty strings, leaving
                // only the label, a space and "/".
                dateString.append(status.label).append(" ")
                    .append(grade?.gradeScore ?: "").append("/")
                    .append(grade?.gradeTotal ?: "")
                dateString.setSpan(graded, start, dateString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            AssignmentStatus.MARK_COMPLETED -> {
                val completed =
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.black))
                val start = dateString.length
                dateString.append(status.label)
                dateString.setSpan(completed, start, dateString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            // Viewed and never-viewed assignments both read as not submitted, in the not-submitted
            // state color.
            AssignmentStatus.VIEWED, AssignmentStatus.NOT_VIEW -> {
                val notSubmitted = ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.color_assignment_not_submitted_state
                    )
                )
                val start = dateString.length
                dateString.append(context.getString(R.string.not_submitted))
                dateString.setSpan(
                    notSubmitted, start,
                    dateString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }

            else -> {}
        }

        // The builder is created fresh on each call, so assigning it replaces any text left from
        // an earlier binding of a recycled holder.
        tvDueDate?.text = dateString
    }

    /**
     * Each of these three overrides returns false, so this holder declares no image preview, body
     * text or attachments of its own; the description is shown through tvContent instead.
     */
    override fun containsImagePreview(): Boolean = false

    override fun containsBodyText(): Boolean = false

    override fun containsAttachments(): Boolean = false
}
