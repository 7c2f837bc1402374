/*
 * Binds the content of a TimelineItem (assignment, quiz, event or task) into a detail layout whose
 * views are looked up once at construction. setItem stores the item and then runs the matching
 * per-type method. Each of these works out a thumbnail, a title, a date, a description and a
 * class, and passes them to the eight-argument setViews. That method colors the thumbnail, sets
 * the due state, builds the type and group line, hides the grade rows and renders the description.
 * The public setGrade, setCompletionDate and setSubmissionDate overwrite parts of that result, so
 * they must run after setItem. Any view may be absent, and each write is skipped when its view is
 * null.
 */
package com.edmodo.app.page.todo

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.Task
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.Check
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.setupMarkwon
import java.util.Date
import java.util.Locale

/**
 * Declared open, with the two grade views protected, so that subclasses can reach them.
 */
open class TimelineDetailContent(view: View) {
    /**
     * Each reference is null when the layout lacks that id, and every later access checks for null
     * before writing.
     */
    private val mTimelineContainer: View?
    private val mThumbnailImageView: ImageView?
    private val mNameTextView: TextView?
    private val mTvContentTypeAndGroup: TextView?
    private val mCheckboxIconImageView: ImageView?
    private val mClockIconImageView: ImageView?
    private val mDueSubmissionTextView: TextView?
    protected val mGradeTitleTextView: TextView?
    protected val mGradeTextView: TextView?
    private val mQuizInfoTextView: TextView?
    private val mDescriptionTitleTextView: TextView?
    private val mDescriptionTextView: TextView?
    private var mTimelineItem: TimelineItem? = null

    /**
     * The look-ups happen only here, so swapping views inside the container later would leave
     * these references pointing at the old ones.
     */
    init {
        mTimelineContainer = view.findViewById(R.id.containerTimelineItemStudentSharedContent)
        mThumbnailImageView = view.findViewById(R.id.imageViewThumbnail)
        mNameTextView = view.findViewById(R.id.textViewName)
        mTvContentTypeAndGroup = view.findViewById(R.id.tvContentTypeAndGroup)
        mCheckboxIconImageView = view.findViewById(R.id.imageViewCheckboxIcon)
        mClockIconImageView = view.findViewById(R.id.imageViewClockIcon)
        mDueSubmissionTextView = view.findViewById(R.id.textViewDueSubmissionDate)
        mGradeTitleTextView = view.findViewById(R.id.textViewGradeTitle)
        mGradeTextView = view.findViewById(R.id.textViewGrade)
        mQuizInfoTextView = view.findViewById(R.id.textViewQuizInfo)
        mDescriptionTitleTextView = view.findViewById(R.id.textViewDescriptionTitle)
        mDescriptionTextView = view.findViewById(R.id.textViewDescription)
    }

    /**
     * The item must be stored before dispatching, because the seven-argument setViews reads its
     * contentType.
     */
    fun setItem(item: TimelineItem?) {
        mTimelineItem = item

        // A null item or null content falls through to the else branch, the same as an unknown
        // content class.
        val itemContent = item?.content

        if (itemContent is Assignment) {
            mTimelineContainer?.visibility = View.VISIBLE
            setAssignment(itemContent)
        } else if (itemContent is Quiz) {
            mTimelineContainer?.visibility = View.VISIBLE
            setQuiz(itemContent)
        } else if (itemContent is Event) {
            mTimelineContainer?.visibility = View.VISIBLE
            setEvent(itemContent)
        } else if (itemContent is Task) {
            mTimelineContainer?.visibility = View.VISIBLE
            setTask(itemContent)
        } else {
            // The container is hidden and the failure is logged, but no child view is reset, so
            // earlier bound values remain underneath.
            mTimelineContainer?.visibility = View.GONE
            ExceptionLogUtil.log(IllegalArgumentException("Invalid TimelineItem type: $itemContent"))
        }
    }

    /**
     * Shows both grade rows that setViews hides, so this must be called after setItem to stay
     * visible. A null grade shows the not_available text instead of score over total.
     */
    fun setGrade(grade: Grade?) {
        mGradeTitleTextView?.visibility = View.VISIBLE
        mGradeTextView?.visibility = View.VISIBLE

        if (grade != null) {
            mGradeTextView?.text =
                Edmodo.getStringById(R.string.x_by_y, grade.gradeScore, grade.gradeTotal)
        } else {
            mGradeTextView?.setText(R.string.not_available)
        }

        mGradeTitleTextView?.setText(R.string.your_grade)
    }

    /**
     * Does nothing unless all three views exist. It swaps the checkbox for a black clock line, and
     * it leaves the text's visibility alone, so text hidden earlier for a null due date stays
     * hidden.
     */
    fun setCompletionDate(markAsDoneAt: Date?) {
        if (mClockIconImageView != null && mCheckboxIconImageView != null && mDueSubmissionTextView != null) {
            mCheckboxIconImageView.visibility = View.GONE
            mClockIconImageView.visibility = View.VISIBLE
            mClockIconImageView.setImageResource(R.drawable.ic_clock)
            mDueSubmissionTextView.text = Edmodo.getStringById(
                R.string.completion_date,
                DateUtil.getUSDateTimeString(markAsDoneAt)
            )
            mDueSubmissionTextView.setTextColor(
                ContextCompat.getColor(
                    mDueSubmissionTextView.context,
                    R.color.black
                )
            )
        }
    }


    /**
     * The mirror of setCompletionDate: it shows the checkbox and hides the clock. It also requires
     * all three views and does not touch the text's visibility.
     */
    fun setSubmissionDate(submissionDate: Date?) {
        if (mClockIconImageView != null && mCheckboxIconImageView != null && mDueSubmissionTextView != null) {
            mClockIconImageView.visibility = View.GONE
            mCheckboxIconImageView.visibility = View.VISIBLE
            mDueSubmissionTextView.text = Edmodo.getStringById(
                R.string.submission_date,
                DateUtil.getUSDateTimeString(submissionDate)
            )
            mDueSubmissionTextView.setTextColor(
                ContextCompat.getColor(
                    mDueSubmissionTextView.context,
                    R.color.black
                )
            )
        }
    }

    /**
     * Picks one of three states from the due date and the current time. An assignment due
     * yesterday gets the late icon and core_red text. An event that ended yesterday gets the
     * checkbox and black text. Anything due tomorrow gets the clock and black text.
     */
    fun setDueOrLateDate(dueAtDate: Date?, contentType: Int) {
        if (mClockIconImageView != null && mCheckboxIconImageView != null && mDueSubmissionTextView != null) {
            if (dueAtDate != null) {
                mDueSubmissionTextView.visibility = View.VISIBLE
                mDueSubmissionTextView.text = Edmodo.getStringById(
                    R.string.due_on_x,
                    DateUtil.getDateTimeForPlanner(dueAtDate).toString()
                )

                // Compared against the clock only at bind time, so an item that passes its due
                // time while on screen keeps its old state until it is bound again.
                if (dueAtDate.before(Date())) {
                    // A past event shows as done rather than late.
                    if (contentType == ApiTypes.EVENT) {
                        mClockIconImageView.visibility = View.GONE
                        mCheckboxIconImageView.visibility = View.VISIBLE
                        mDueSubmissionTextView.setTextColor(
                            ContextCompat.getColor(
                                mDueSubmissionTextView.context,
                                R.color.black
                            )
                        )

                    } else {
                        mClockIconImageView.setImageResource(R.drawable.ic_late)
                        mClockIconImageView.visibility = View.VISIBLE
                        mCheckboxIconImageView.visibility = View.GONE
                        mDueSubmissionTextView.setTextColor(
                            ContextCompat.getColor(
                                mDueSubmissionTextView.context,
                                R.color.core_red
                            )
                        )
                    }

                } else {
                    mClockIconImageView.setImageResource(R.drawable.ic_clock)
                    mClockIconImageView.visibility = View.VISIBLE
                    mCheckboxIconImageView.visibility = View.GONE
                    mDueSubmissionTextView.setTextColor(
                        ContextCompat.getColor(
                            mDueSubmissionTextView.context,
                            R.color.black
                        )
                    )
                }
            } else {
                // With no date, the text and checkbox are hidden but the clock keeps whatever
                // visibility it had.
                mCheckboxIconImageView.visibility = View.GONE
                mDueSubmissionTextView.visibility = View.GONE
            }
        }
    }

    /**
     * A null name clears the text, since TextView shows null as empty.
     */
    fun setTitle(itemName: String?) {
        if (mNameTextView == null) return

        mNameTextView.text = itemName
    }

    /**
     * Calls the seven-argument setViews, so the content type comes from the stored item rather
     * than from the Assignment.
     */
    private fun setAssignment(assignment: Assignment) {
        val dueAtDate = assignment.dueAt

        setViews(
            if (ABTestUtils.isPlannerMigration()) R.drawable.ic_calendar_assignment else R.drawable.ic_assignment,
            assignment.title,
            dueAtDate,
            assignment.creator,
            Edmodo.getStringById(R.string.instructions),
            assignment.contentText,
            assignment.genericClass
        )
    }

    /**
     * A quiz without quizContent is shown with zero questions, an empty title and an empty
     * description.
     */
    private fun setQuiz(quiz: Quiz) {
        val dueAtDate = quiz.dueAt
        val quizContent = quiz.quizContent

        var numOfQuestions = 0
        var quizTitle: String? = ""
        var quizDescription: String? = ""

        if (quizContent != null) {
            numOfQuestions = quizContent.numOfQuestions
            quizTitle = quizContent.title
            quizDescription = quizContent.description
        }

        mDueSubmissionTextView?.text = Edmodo.getStringById(
            R.string.due_on_x,
            DateUtil.getDateTimeForPlanner(dueAtDate).toString()
        )
        mDescriptionTitleTextView?.visibility = View.VISIBLE
        mQuizInfoTextView?.visibility = View.VISIBLE

        // With five questions and a non-empty limit string, this reads as the plural n_questions
        // text, a spaced middle dot, then the limit.
        val questions = StringBuilder()
        questions.append(
            Edmodo.getQuantityString(
                R.plurals.n_questions,
                numOfQuestions,
                numOfQuestions
            )
        )

        val timeLimitInMilliseconds = DateUtil.toMilliseconds(quiz.contentTimeLimit)
        val timeLimitString = DateUtil.getHoursMinutesSecondsVerboseString(timeLimitInMilliseconds)

        // An empty limit string leaves only the question count.
        if (!Check.isNullOrEmpty(timeLimitString)) {
            questions.append(" \u00b7 ")
            questions.append(timeLimitString)
        }

        mQuizInfoTextView?.text = questions.toString()

        setViews(
            if (ABTestUtils.isPlannerMigration()) R.drawable.ic_calendar_quiz else R.drawable.ic_quiz,
            quizTitle,
            dueAtDate,
            quiz.creator,
            Edmodo.getStringById(R.string.instructions),
            quizDescription,
            quiz.genericClass
        )
    }

    /**
     * The end date, not the start, is passed as the due date, so an event whose end has passed
     * shows the checkbox in setDueOrLateDate.
     */
    private fun setEvent(event: Event) {
        val startDate = event.startsAt
        val endDate = event.endsAt
        val builder = StringBuilder()
        builder.append(DateUtil.getDateForPlannerEvent(startDate))
            .append(" - ")

        // A same-day event shows only the end hour after the dash, while a multi-day event repeats
        // the full date format for the end.
        if (DateUtil.isSameDay(startDate, endDate)) {
            builder.append(DateUtil.getHourForPlanner(endDate))
        } else {
            builder.append(DateUtil.getDateForPlannerEvent(endDate))
        }

        mDueSubmissionTextView?.text = builder.toString()
        setViews(
            if (ABTestUtils.isPlannerMigration()) R.drawable.ic_calendar_event else R.drawable.ic_event,
            event.title,
            endDate,
            event.creator,
            Edmodo.getStringById(R.string.event_details),
            event.description,
            event.genericClass
        )
    }

    /**
     * A task's category decides both its icon and the type label, and it overrides the item's own
     * content type through the eight-argument setViews.
     */
    private fun setTask(task: Task) {
        val contentType: Int
        val thumbnail: Int
        // Lowercasing with Locale.US keeps matching independent of the device locale, so "Quiz"
        // becomes "quiz". A null category becomes "task", and unmatched values also fall to the
        // task branch.
        val stringContentType: String =
            task.category?.lowercase(Locale.US) ?: "task"

        when (stringContentType) {
            "assignment" -> {
                thumbnail =
                    if (ABTestUtils.isPlannerMigration()) R.drawable.ic_calendar_assignment else R.drawable.ic_assignment
                contentType = ApiTypes.ASSIGNMENT
            }
            "event" -> {
                thumbnail =
                    if (ABTestUtils.isPlannerMigration()) R.drawable.ic_calendar_event else R.drawable.ic_event
                contentType = ApiTypes.EVENT
            }
            "quiz" -> {
                thumbnail =
                    if (ABTestUtils.isPlannerMigration()) R.drawable.ic_calendar_quiz else R.drawable.ic_quiz
                contentType = ApiTypes.QUIZ
            }
            else -> {
                thumbnail =
                    if (ABTestUtils.isPlannerMigration()) R.drawable.ic_calendar_task else R.drawable.ic_task
                contentType = ApiTypes.TASK
            }
        }

        // Only written when a due date exists, and otherwise the text keeps its prior value until
        // setDueOrLateDate hides it.
        task.dueDate?.let {
            mDueSubmissionTextView?.text =
                Edmodo.getStringById(R.string.due_on_x, DateUtil.getDateTimeForPlanner(it).toString())
        }

        // No creator is passed, so the type line shows either the class name or only the type
        // label. The notes title is read through the description title view's context, so it is
        // null when that view is missing.
        setViews(
            thumbnail,
            task.contentText,
            task.dueDate,
            null,
            mDescriptionTitleTextView?.context?.getString(R.string.notes),
            task.description,
            contentType,
            task.genericClass
        )
    }

    /**
     * Falls back to the item's contentType, and to 404 when the item or its type is null.
     */
    private fun setViews(
        thumbnailResId: Int,
        itemName: String?,
        dueAtDate: Date?,
        creator: User?,
        descriptionTitle: String?,
        description: String?,
        genericClass: GenericClass?
    ) {
        val contentType = mTimelineItem?.contentType ?: 404
        setViews(
            thumbnailResId,
            itemName,
            dueAtDate,
            creator,
            descriptionTitle,
            description,
            contentType,
            genericClass
        )
    }

    /**
     * All type-specific methods end here, and the order below matters because setGrade and the
     * date setters rely on this run having finished first.
     */
    private fun setViews(
        thumbnailResId: Int,
        itemName: String?,
        dueAtDate: Date?,
        creator: User?,
        descriptionTitle: String?,
        description: String?,
        contentType: Int,
        genericClass: GenericClass?
    ) {
        val classLabel: String?
        val thumbnailBackgroundColor: Int

        // A non-empty hexColor must be a string Color.parseColor accepts, such as #RRGGBB. With no
        // class or an empty color, the thumbnail uses class_color_blue and no class label is
        // passed on.
        if (genericClass != null) {
            classLabel = genericClass.name
            thumbnailBackgroundColor =
            if (!Check.isNullOrEmpty(genericClass.hexColor)) {
                Color.parseColor(genericClass.hexColor)
            } else {
                ContextCompat.getColor(
                    Edmodo.getInstance(),
                    R.color.class_color_blue
                )
            }
        } else {
            classLabel = null
            thumbnailBackgroundColor = ContextCompat.getColor(
                Edmodo.getInstance(),
                R.color.class_color_blue
            )
        }

        mThumbnailImageView?.setImageResource(thumbnailResId)
        mThumbnailImageView?.setBackgroundColor(thumbnailBackgroundColor)
        setTitle(itemName)
        setDueOrLateDate(dueAtDate, contentType)
        showContentTypeAndGroup(contentType, classLabel, creator)

        // Grade rows are hidden on every bind, so any grade shown for an earlier item disappears
        // unless setGrade is called again.
        mGradeTitleTextView?.visibility = View.GONE
        mGradeTextView?.visibility = View.GONE

        // An empty title leaves the title view as it was. Otherwise a non-quiz with no description
        // gets INVISIBLE, which keeps its space, while a quiz title stays visible.
        if (!Check.isNullOrEmpty(descriptionTitle) && mDescriptionTitleTextView != null) {
            mDescriptionTitleTextView.text = descriptionTitle
            mDescriptionTitleTextView.visibility =
                if (contentType != ApiTypes.QUIZ && Check.isNullOrEmpty(
                        description
                    )
                )
                    View.INVISIBLE else
                    View.VISIBLE
        }

        // An empty description leaves the description view showing whatever it held before.
        if (!Check.isNullOrEmpty(description) && mDescriptionTextView != null) {
            mDescriptionTextView.setupMarkwon(description)
        }
    }

    /**
     * Produces "type | class", or "type | creator_title text" when there is no class name, with
     * either half optional. For example, an assignment in a class named Math yields the assignment
     * label, the separator, then Math. A content type outside the four cases adds no label.
     */
    private fun showContentTypeAndGroup(contentType: Int, groupName: String?, creator: User?) {
        val contentTypeAndGroupBuilder = StringBuilder()

        //  Add content type.
        var typeString: String? = null
        when (contentType) {
            ApiTypes.ASSIGNMENT -> {
                typeString =
                    Edmodo.getStringById(R.string.timeline_type_assignment)
            }
            ApiTypes.QUIZ -> {
                typeString =
                    Edmodo.getStringById(R.string.timeline_type_quzi)
            }
            ApiTypes.EVENT -> {
                typeString = Edmodo.getStringById(R.string.timeline_type_event)
            }
            ApiTypes.TASK -> {
                typeString = Edmodo.getStringById(R.string.timeline_type_task)
            }
        }

        if (!Check.isNullOrEmpty(typeString)) {
            contentTypeAndGroupBuilder.append(typeString)
        }

        //  Add group title or creator name.
        if (!Check.isNullOrEmpty(groupName)) {
            // The separator is added only when a type label precedes it, so a lone class name gets
            // no leading bar.
            if (contentTypeAndGroupBuilder.isNotEmpty()) {
                contentTypeAndGroupBuilder.append(" | ")
            }

            contentTypeAndGroupBuilder.append(groupName)
        } else {
            // The creator is consulted only when the class name is empty, so a class name always
            // wins.
            val creatorName = creator?.formalName

            if (!Check.isNullOrEmpty(creatorName)) {
                if (contentTypeAndGroupBuilder.isNotEmpty()) {
                    contentTypeAndGroupBuilder.append(" | ")
                }

                contentTypeAndGroupBuilder.append(
                    Edmodo.getStringById(R.string.creator_title, creatorName)
                )
            }
        }

        // Set contentTypeAndGroup.
        if (contentTypeAndGroupBuilder.isNotEmpty()) {
            // An entirely empty line hides the view rather than leaving a blank row.
            mTvContentTypeAndGroup?.text = contentTypeAndGroupBuilder.toString()
            mTvContentTypeAndGroup?.visibility = View.VISIBLE
        } else {
            mTvContentTypeAndGroup?.visibility = View.GONE
        }
    }
}
