/*
 * Binds a stream message that carries a quiz into one row: the quiz icon over the class colour,
 * the title, a due or submitted date, a markdown description, a submission count and an action
 * button. The view lookups happen once in the constructor, and each call to setItem rebinds the
 * same views. setContent unwraps the message into a TimelineItem and then a Quiz, and falls back
 * to a "deleted" layout when any piece is missing. Users who can grade get the teacher layout.
 * Everyone else gets the student layout, where the button label follows the submission status.
 */
package com.edmodo.app.page.stream.views

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.app.model.datastructure.quizzes.QuizSubmissionStatus
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.util.Check
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.setupMarkwon

open class QuizViewHolder : BaseMessageViewHolder {
    private var mQuizIconImageView: ImageView? = null
    private var mQuizIconBackgourndImageView: ImageView? = null
    private var mQuizNameTextView: TextView? = null
    private var mDueDateTextView: TextView? = null
    private var mContentTextView: TextView? = null
    private var mSubmittedTextView: TextView? = null
    private var mActionButton: Button? = null

    @Suppress("LeakingThis")
    constructor(view: View, callback: MessageCallback?, viewStatus: Int) : super(view, callback, viewStatus) {
        initView(view)
    }

    // stream items and detail views use different view status flags
    constructor(view: View, callback: MessageCallback?, isStreamItem: Boolean) : this(
        view,
        callback,
        if (isStreamItem) BaseMessageViewStatus.CLASSROOM_STREAM else BaseMessageViewStatus.CLASSROOM_DETAIL
    )

    /**
     * findViewById returns null when the layout lacks an id, and every later use goes through ?.,
     * so a missing view is skipped instead of failing.
     */
    private fun initView(view: View) {
        mQuizIconImageView = view.findViewById(R.id.imageViewThumbnail)
        mQuizIconBackgourndImageView = view.findViewById(R.id.circleCrop)
        mQuizNameTextView = view.findViewById(R.id.textViewQuizName)
        mDueDateTextView = view.findViewById(R.id.tvDueDate)
        mContentTextView = view.findViewById(R.id.tvContent)
        mSubmittedTextView = view.findViewById(R.id.tvSubmitted)
        mActionButton = view.findViewById(R.id.btnGo)
    }

    /**
     * The base class binds the shared message parts first, then the quiz-specific views are filled
     * in.
     */
    override fun setItem(message: Message?) {
        super.setItem(message)
        setContent(message)
    }

    /**
     * The quiz description goes into mContentTextView through setContent, so this holder reports
     * no separate body text, image preview or attachments.
     */
    override fun containsBodyText(): Boolean {
        return false
    }

    override fun containsImagePreview(): Boolean {
        return false
    }

    override fun containsAttachments(): Boolean {
        return false
    }

    protected fun setContent(message: Message?) {
        // The colour is set before the deletion checks, so a deleted quiz still shows its class
        // colour behind the icon.
        mQuizIconBackgourndImageView?.setBackgroundColor(getClassColor(message))
        mQuizIconImageView?.bringToFront()

        // A null message or null content gives null here and leads to the deleted layout, while
        // content of another type fails the cast.
        val item = message?.content as TimelineItem?
        if (item == null || item.content !is Quiz) {
            setDeletedQuiz(itemView.context.resources.getString(R.string.quiz_has_been_deleted))
            return
        }

        val quiz = item.content as Quiz

        if (quiz.quizContent == null) {
            setDeletedQuiz(itemView.context.resources.getString(R.string.quiz_has_been_deleted))
            return
        }

        val quizContent = quiz.quizContent
        val submission = quiz.submission

        // Content with id 0 and no creator counts as removed, and its description becomes the
        // message. For example, id=0L, creator=null and description "x" show only "x" in the date
        // view.
        if (quizContent != null && quizContent.id == 0L && quizContent.creator == null) {
            setDeletedQuiz(quizContent.description)
            return
        }

        val context = mSubmittedTextView?.context

        if (context != null && quizContent != null) {
            mQuizNameTextView?.text = quizContent.title
            // The count is formatted into show_submitted, so numLatestSubmissions = 5 puts 5 into
            // that string.
            mSubmittedTextView?.text = context.getString(R.string.show_submitted, item.numLatestSubmissions)
            mContentTextView?.let {
                it.setupMarkwon(quizContent.description)
            }
            mSubmittedTextView?.visibility = View.VISIBLE
            mQuizNameTextView?.visibility = View.VISIBLE
            mContentTextView?.visibility = View.VISIBLE
        }

        // The grading flag on the timeline item, not the session role, picks the teacher or
        // student layout.
        if (item.isUserCanGrade) {
            setTeacherView(quiz)
            mActionButton?.setText(R.string.view_results)
            mActionButton?.visibility = View.VISIBLE
        } else {
            setStudent(quiz, submission)

            // submission statuses 2-4 show results instead of taking the quiz
            if (submission != null &&
                    (submission.status == QuizSubmissionStatus.STATUS_FINISHED
                    || submission.status == QuizSubmissionStatus.STATUS_NOT_GRADED
                    || submission.status == QuizSubmissionStatus.STATUS_GRADED)) {
                mActionButton?.setText(R.string.view_results)
            } else {
                mActionButton?.setText(R.string.take_quiz)
            }

            // Parent sessions see the student date text but get no button.
            mActionButton?.visibility = if (Session.isParent()) View.GONE else View.VISIBLE
        }

        // The listener is set again on every bind, so it always captures the message from this
        // bind.
        mActionButton?.setOnClickListener {
            mCallback?.onQuizActionButtonClick(message)
        }
    }

    /**
     * The due date is always shown in black2, even when it has passed, and the submission count
     * stays visible.
     */
    private fun setTeacherView(quiz: Quiz?) {
        val context = mDueDateTextView?.context ?: return

        val dateString = DateUtil.getDateTimeString(quiz?.dueAt)
        val dueDateText = context.getString(R.string.due_date_x, dateString)

        mDueDateTextView?.text = dueDateText
        mDueDateTextView?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        mSubmittedTextView?.visibility = View.VISIBLE
    }

    /**
     * A submission's finishedAt replaces the due date, and the submission count is hidden for
     * students.
     */
    private fun setStudent(quiz: Quiz?, quizSubmission: QuizSubmission?) {
        val context = mDueDateTextView?.context ?: return

        if (quizSubmission != null) {
            val dateString = DateUtil.getDateTimeString(quizSubmission.finishedAt)
            val submittedText = context.getString(R.string.submitted_date_x, dateString)

            mDueDateTextView?.text = submittedText
            mDueDateTextView?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        } else {
            val dueAt = quiz?.dueAt
            val dateString = DateUtil.getDateTimeString(dueAt)

            // Without a usable due date the date text is cleared.
            if (!Check.isNullOrEmpty(dateString)) {
                // A past due date uses late_due_date_x in core_red. A due date that has not passed
                // uses due_date_x in black2.
                val isLateDate = DateUtil.isBeforeCurrentDate(dueAt)
                val dueDateText = if (isLateDate)
                    context.getString(R.string.late_due_date_x, dateString) else
                    context.getString(R.string.due_date_x, dateString)

                mDueDateTextView?.text = dueDateText
                val colorId = if (isLateDate) R.color.core_red else R.color.black2
                mDueDateTextView?.setTextColor(ContextCompat.getColor(context, colorId))
            } else {
                mDueDateTextView?.text = null
            }
        }

        mSubmittedTextView?.visibility = View.GONE
    }

    /**
     * The message goes into the date view, which becomes the only text left visible, while the
     * icon stays.
     */
    private fun setDeletedQuiz(description: String?) {
        mDueDateTextView?.text = description
        mQuizNameTextView?.visibility = View.GONE
        mDueDateTextView?.visibility = View.VISIBLE
        mContentTextView?.visibility = View.GONE
        mSubmittedTextView?.visibility = View.GONE
        mActionButton?.visibility = View.GONE
    }

    companion object {
        /**
         * initView expects each view id it looks up to exist in this layout.
         */
        val LAYOUT_ID = R.layout.stream_layout_quiz
    }
}
