/*
 * Shows a quiz from a stream timeline item and lets the user take it, review results, mark the
 * item done or not done, or message the teacher. The timeline id and cached item come from saved
 * state or arguments; refreshData parses the quiz id, fetches the quiz, the submitter's submission
 * and the grade in parallel, and merges them into the cached item. initViews then sets up the
 * layout on the UI thread along one of three paths: parent, grader or student. Taps on the
 * call-to-action button or a bottom-sheet option go through onActionButtonClick and
 * onTakeQuizClick. These check the quiz's dates and lock before a submission is created and
 * QuizActivity is started for a result, which onActivityResult forwards or uses to refresh.
 */
package com.edmodo.app.page.todo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.base.getFragment
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.app.model.datastructure.quizzes.QuizSubmissionStatus
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.IgnoredNetworkError
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.chat.ChatUtil
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.common.BaseAlertDialogFactory
import com.edmodo.app.page.launch.navigation.spinner.StreamSourceSelector
import com.edmodo.app.page.todo.quiz.QuizActivity
import com.edmodo.app.page.todo.quiz.QuizSubmissionsActivity
import com.edmodo.app.track.TrackParents
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.kotlin.withUI
import com.edmodo.library.util.cache.CacheHelper

/**
 * Implements the bottom-sheet listener so that edit-menu choices come back to
 * onBottomSheetOptionSelected.
 */
class TimelineQuizDetailFragment : BaseFragment(),
        ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    /**
     * Content object used as a proxy to interact with seperate student and parent layouts.
     */
    private var mTimelineDetailContent: TimelineDetailContent? = null

    /**
     * Cached item whose content refreshData replaces with the fetched Quiz; initViews and every
     * click handler read the quiz back from here, so they see nothing useful before a refresh
     * finishes.
     */
    private var mTimelineItem: TimelineItem? = null

    /**
     * Timeline item's id.
     */
    private var mTimelineItemId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments so a recreated fragment restores what
        // onSaveInstanceState wrote; both use the same keys. If neither exists, both fields stay
        // null and refreshData shows the error view.
        val argument = savedInstanceState ?: arguments
        if (argument != null) {
            mTimelineItemId = argument.getString("id")
            mTimelineItem = CacheHelper.getParcelCache(argument, "timeline_item")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("id", mTimelineItemId)
        // Both values are saved so onCreate can rebuild the same state after recreation.
        CacheHelper.putParcelCache(outState, this, "timeline_item", mTimelineItem)
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_student_timeline_quiz_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must exist before initViews runs; onActivityCreated, which triggers the refresh, comes
        // after onViewCreated in the fragment lifecycle.
        mTimelineDetailContent = createTimelineDetailContent(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        refreshData()
    }

    private fun createTimelineDetailContent(view: View): TimelineDetailContent {
        // Parents get the subclass because initViews casts to it to show the grade with a
        // view-submission listener.
        return if (Session.isParent()) {
            ParentsTimelineDetailContent(view)
        } else {
            TimelineDetailContent(view)
        }
    }

    /**
     * Example: an id of "x:42" splits to ["x", "42"] and gives 42; an id with no colon, a
     * non-numeric second part or a null id all fall back to 0.
     */
    override fun refreshData() {
        // The quiz id is the second part of the timeline item id.
        val id = mTimelineItemId?.split(":")?.getOrNull(1)?.toLongOrNull() ?: 0

        // Zero stands for every unparsable case, so an id whose second part really is 0 is also
        // rejected.
        if(id == 0L) {
            showErrorView(null)
            LogUtil.e { "Invalid quiz id in timeline item id." }
            return
        }

        showLoadingView()

        // All three asyncIO calls start before any await, so the requests run at the same time and
        // each await only collects its result.
        launchIO(this) {
            val quizRoute = asyncIO {
                when {
                    // Parents fetch the quiz for submitterId, the selected stream source, instead
                    // of for themselves.
                    Session.isParent() -> OneAPI.service.getQuiz(id, submitterId)
                    else -> OneAPI.service.getQuiz(id)
                }
            }

            val quizSubmissionRoute = asyncIO {
                // Only one submission per page is requested; later code reads just its first
                // entry.
                OneAPI.service.getQuizSubmissionsByUser(quizId = id, userIds = submitterId.toString(), perPage = 1)
            }

            // Get grade by timeline id
            val gradeRoute = asyncIO {
                OneAPI.service.getGradeByTimelineId(mTimelineItemId)
            }

            // Only a failed quiz request is fatal; failures of the submission and grade requests
            // are logged and treated as null below.
            val quiz = try {
                quizRoute.await()
            } catch (e: NetworkError) {
                LogUtil.e(e)

                withUI {
                    showErrorView(e)
                }
                return@launchIO
            }

            val submissionResult = try {
                quizSubmissionRoute.await()
            } catch (e: NetworkError) {
                LogUtil.e(e)
                null
            }

            val grade = try {
                gradeRoute.await()
            } catch (e: NetworkError) {
                LogUtil.e(e)
                null
            }

            // Stops before any view work if the fragment was detached while the requests ran.
            if (!isAdded) {
                return@launchIO
            }

            // The normal view is shown first; a null quiz replaces it with the error view right
            // after.
            withUI {
                showNormalView()
            }

            if (quiz == null) {
                LogUtil.e { "Quiz not found." }

                withUI {
                    showErrorView(null)
                }
                return@launchIO
            }

            // An empty or missing submission list leaves the quiz's own submission field
            // unchanged.
            if (submissionResult?.data?.isNotEmpty() == true) {
                quiz.submission = submissionResult.data?.getOrNull(0)
            }

            // A null grade result leaves whatever grade the quiz already carries.
            if (grade != null) {
                quiz.grade = grade
            }

            // Take the timeline item's recipients when the quiz has none.
            mTimelineItem?.run {
                val recipients = this.recipients
                // Copies the item's recipients only when the item has some and the quiz has none,
                // so recipients sent by the server are never overwritten.
                if (!recipients?.allRecipients.isNullOrEmpty() &&
                        quiz.recipients?.allRecipients.isNullOrEmpty()) {
                    quiz.recipients = recipients
                }
                // Must happen before initViews, which reads the quiz from the item's content
                // rather than from this local.
                content = quiz
                isUserCanGrade = quiz.userCanGrade
            }

            withUI {
                initViews()
            }
        }
    }

    /**
     * Parents return after the parent branch and graders after the grader branch, so only students
     * reach the edit menu and the take-quiz flow.
     */
    internal fun initViews() {
        val quiz = mTimelineItem?.content

        // Also covers a refresh that ended early and never replaced the content with a Quiz.
        if (quiz !is Quiz) {
            showErrorView(null)
            return
        }

        mTimelineDetailContent?.setItem(mTimelineItem)

        val submission = quiz.submission

        if (Session.isParent()) {
            submission?.let {
                when {
                    // The submission date is shown only for submitted statuses; the grade and
                    // view-submission link are set for any existing submission.
                    it.status == QuizSubmissionStatus.STATUS_NOT_GRADED || it.status == QuizSubmissionStatus.STATUS_GRADED ->
                        mTimelineDetailContent?.setSubmissionDate(it.finishedAt)
                }
                (mTimelineDetailContent as? ParentsTimelineDetailContent)?.run {
                    setGrade(quiz.isShowScore, quiz.grade, object : ParentsTimelineDetailContent.ClickViewSubmissionListener {
                        override fun onClick() {
                            // The quiz's isShowResults flag decides between opening the result
                            // screen and an OK dialog.
                            if (quiz.isShowResults) {
                                ActivityUtil.startActivity(this@TimelineQuizDetailFragment.activity,
                                        QuizActivity.viewResult(quiz, submission))
                            } else {
                                BaseAlertDialogFactory.showOkDialog(this@TimelineQuizDetailFragment.activity, 0,
                                        R.string.teacher_has_disabled_viewing_results)
                            }
                        }
                    })
                }
            }
            // For parents the call-to-action button is always reused as the message-teacher button
            // or hidden.
            updateMsgTeacherBtn()
            return
        }

        // The quiz's teacher opens its submissions from here.
        if (quiz.userCanGrade) {
            // Graders get no edit menu; the button opens the submissions list with the quiz's
            // recipients, which may have come from the timeline item.
            requireView().findViewById<ImageView>(R.id.imageViewEdit)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textViewQuizCta)?.run {
                setText(R.string.view_results)
                setOnClickListener(1000) { ActivityUtil.startActivity(activity, QuizSubmissionsActivity.createIntent(quiz, quiz.recipients)) }
            }
            return
        }

        val options = arrayListOf<BottomSheetOption>()

        // A submission counts as submitted unless it is ASSIGNED or RUNNING. Only FINISHED,
        // NOT_GRADED and GRADED change the button text; any other submitted status keeps the
        // layout's text.
        if (submission != null && submission.status != QuizSubmissionStatus.STATUS_ASSIGNED && submission.status != QuizSubmissionStatus.STATUS_RUNNING) {
            when (submission.status) {
                QuizSubmissionStatus.STATUS_FINISHED, QuizSubmissionStatus.STATUS_NOT_GRADED -> {
                    requireView().findViewById<TextView>(R.id.textViewQuizCta)
                            ?.setText(R.string.review_quiz)
                }

                QuizSubmissionStatus.STATUS_GRADED -> {
                    requireView().findViewById<TextView>(R.id.textViewQuizCta)
                            ?.setText(R.string.view_results)

                    val grade = quiz.grade
                    // The grade appears only when it exists and the quiz allows showing scores;
                    // otherwise setGrade(null) is passed.
                    if (grade != null && quiz.isShowScore) {
                        mTimelineDetailContent?.setGrade(grade)
                    } else {
                        mTimelineDetailContent?.setGrade(null)
                    }
                }
            }

            requireView().findViewById<ImageView>(R.id.imageViewEdit)?.visibility = View.GONE
            mTimelineDetailContent?.setSubmissionDate(submission.finishedAt)
        } else {
            // With no submitted attempt the edit menu is shown, and its options depend on whether
            // the item is marked done.
            requireView().findViewById<ImageView>(R.id.imageViewEdit)?.visibility = View.VISIBLE

            when {
                // A done item offers only "mark as incomplete" plus cancel, and the button reopens
                // the quiz detail rather than taking it.
                mTimelineItem?.isMarkedAsDone == true -> {
                    requireView().findViewById<TextView>(R.id.textViewQuizCta)
                            ?.setText(R.string.open_quiz)
                    mTimelineDetailContent?.run {
                        setCompletionDate(mTimelineItem?.markedAsDoneAt)
                    }

                    // Edit option menu for marked complete timeline item.
                    options.add(BottomSheetOption(OPTION_IS_MARKED_AS_INCOMPLETE, getString(R.string.mark_as_incomplete)))
                }

                else -> {
                    // RUNNING means resume; a null or ASSIGNED submission means take.
                    val btnTitle = when (submission?.status) {
                        QuizSubmissionStatus.STATUS_RUNNING -> R.string.resume_quiz
                        else -> R.string.take_quiz
                    }

                    requireView().findViewById<TextView>(R.id.textViewQuizCta)
                            ?.setText(btnTitle)

                    // Edit option menu for unmarked timeline item.
                    options.run {
                        // The take option's label matches the button text chosen above.
                        add(BottomSheetOption(OPTION_IS_MARKED_AS_TAKE_QUIZ, getString(btnTitle)))
                        add(BottomSheetOption(OPTION_IS_MARKED_AS_COMPLETE, getString(R.string.mark_as_complete)))
                    }
                }
            }
        }

        // Cancel option
        options.add(BottomSheetOption(OPTION_IS_CANCEL, getString(R.string.cancel)))

        // Set on click listener action to edit button.
        requireView().findViewById<ImageView>(R.id.imageViewEdit)?.setOnClickListener {
            // A new sheet is built on each tap from the options list captured here; selections
            // come back to this fragment.
            val fragment = ListSelectionBottomSheetFragment.newInstance(null, options)
            fragment.setListener(this)
            fragment.showOnResume(this)
        }

        // Set on click listener actions to cta button
        requireView().findViewById<TextView>(R.id.textViewQuizCta)?.setOnClickListener(1000) {
            // The click handler re-reads the quiz's current status instead of reusing the state
            // captured here.
            onActionButtonClick()
        }
    }

    /**
     * A successful quiz attempt is passed up to the host with the same code and this page closes;
     * a successful detail-page result triggers a refresh. Other request codes go to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.QUIZ_TAKING -> {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Code.QUIZ_TAKING, data)
                    finish()
                }
            }

            Code.QUIZ_DETAIL -> {
                if (resultCode == Activity.RESULT_OK) {
                    refreshData()
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Reached only for parents. It replaces the button's text and listener set by the layout.
     */
    private fun updateMsgTeacherBtn() {
        val teacher = mTimelineItem?.creator

        // The isTeacher == true check also smart-casts teacher to non-null for the click lambda
        // below.
        if (teacher?.isTeacher == true) {
            requireView().findViewById<View>(R.id.grayDividerView)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewQuizCta)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewQuizCta)?.setText(R.string.lib_message_teacher)
            requireView().findViewById<TextView>(R.id.textViewQuizCta)?.setOnClickListener(2000) {
                TrackParents.TrackDueTeacherClick().send()
                ChatUtil.messageTeacher(activity, teacher.id, R.string.lib_quiz_reply_message,
                        mTimelineItem?.contentText)
            }
        } else {
            requireView().findViewById<View>(R.id.grayDividerView)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textViewQuizCta)?.visibility = View.GONE
        }
    }

    /**
     * A host activity implementing StreamSourceSelector supplies the selected source's id, falling
     * back to the current user when none is selected; any other host uses the current user.
     * refreshData uses it for both the parent quiz lookup and the submission filter.
     */
    internal val submitterId: Long
        get() {
            val activity = activity
            if (activity is StreamSourceSelector) {
                return activity.getSelectedStreamSource()?.streamSourceId?:
                        Session.getCurrentUserId()
            }
            return Session.getCurrentUserId()
        }

    /**
     * Submitted statuses (FINISHED, NOT_GRADED, GRADED) lead to results; ASSIGNED, RUNNING or no
     * submission lead to the detail page or the take-quiz checks. Any other status does nothing.
     */
    private fun onActionButtonClick() {
        val quiz = mTimelineItem?.content
        if (quiz !is Quiz) {
            return
        }

        val submissionStatus = quiz.submission?.status

        when {
            submissionStatus != null && submissionStatus == QuizSubmissionStatus.STATUS_FINISHED ||
                    (submissionStatus != null && submissionStatus == QuizSubmissionStatus.STATUS_NOT_GRADED) ||
                    (submissionStatus != null && submissionStatus == QuizSubmissionStatus.STATUS_GRADED) -> {
                quiz.run {
                    if (isShowResults) {
                        // Inside quiz.run, submission is the quiz's own submission.
                        ActivityUtil.startActivity(activity, QuizActivity.viewResult(quiz, submission))
                    } else {
                        showTeacherDisableViewingResultDialog()
                    }
                }
                return
            }

            // Open marked as complete timeline item to allow user to mark incomplete.
            (submissionStatus != null && submissionStatus == QuizSubmissionStatus.STATUS_ASSIGNED) ||
                    (submissionStatus != null && submissionStatus == QuizSubmissionStatus.STATUS_RUNNING) ||
                    (submissionStatus == null) -> {
                when {
                    mTimelineItem?.isMarkedAsDone == true -> {
                        // A done item opens the detail activity for a result; an OK result is
                        // handled in onActivityResult by refreshing.
                        ActivityUtil.startActivityForResult(this, TimelineItemDetailActivity.createIntent(mTimelineItem),
                                Code.QUIZ_DETAIL)
                    }

                    else -> onTakeQuizClick(quiz)
                }

                return
            }
        }
    }


    /**
     * The checks run in order and the first match wins. Example: a quiz with no start time and no
     * submission whose stop time has passed shows the due-date dialog. A quiz with an existing
     * submission skips the due-date check and can still be resumed unless it is locked.
     */
    private fun onTakeQuizClick(quiz: Quiz) {
        when {
            // Prevent a student from viewing the quiz if it isn't available yet
            quiz.startAt != null && !DateUtil.isBeforeCurrentDate(quiz.startAt) -> {
                showQuizHasNotStartedDialog()
            }

            // Prevent a student from starting the quiz if the due date has passed.
            quiz.submission == null && DateUtil.isBeforeCurrentDate(quiz.stopTakingAt) -> {
                showHasPassedQuizDueDateDialog()
            }

            // Prevent a student from starting the quiz if it is locked.
            quiz.isLocked -> {
                showLockedQuizDialog()
            }

            // If the quiz submission does not exist for the given quiz then create one represents the student has started the quiz.
            quiz.submission == null -> {
                createQuizSubmission(quiz.id)
            }

            else -> {
                startQuizTakingActivity(quiz)
            }
        }
    }

    /**
     * These three dialogs are also reused by createQuizSubmission when the server rejects a new
     * attempt.
     */
    internal fun showLockedQuizDialog() {
        AlertDialogFactory.showLockedQuizDialog(activity, true) { dialog, _ ->
            dialog.cancel()
        }
    }

    internal fun showHasPassedQuizDueDateDialog() {
        AlertDialogFactory.showHasPassedQuizDueDateDialog(activity) { dialog, _ ->
            dialog.cancel()
        }
    }

    internal fun showQuizHasNotStartedDialog() {
        AlertDialogFactory.showQuizHasNotStartedDialog(activity) { dialog, _ ->
            dialog.cancel()
        }
    }

    private fun showTeacherDisableViewingResultDialog() {
        BaseAlertDialogFactory.showOkDialog(activity, 0,
                R.string.teacher_has_disabled_viewing_results)
    }

    /**
     * Creates the submission, then fetches the quiz again so the activity starts with current quiz
     * data plus the new submission. A null quiz is turned into an IgnoredNetworkError instead of
     * starting with no data.
     */
    private fun createQuizSubmission(quizId: Long) {
        launchUI(getFragment()) {
            try {
                val submission = withIO {
                    OneAPI.service.createQuizSubmission(quizId, QuizSubmission.getStatusString(1))
                }

                // update quiz for current submission then start quiz
                val quiz = withIO { OneAPI.service.getQuiz(quizId) } ?: throw IgnoredNetworkError(404, null)

                quiz.submission = submission
                startQuizTakingActivity(quiz)
            } catch (e: NetworkError) {
                LogUtil.e { "Error creating quiz submission." }
                // The server's error text is matched by substring to choose a specific dialog; a
                // null or unmatched message falls back to a toast.
                val errorMessage = NetworkErrorUtil.getErrors(e)

                if (errorMessage == null) {
                    NetworkErrorHandler.showToast(e)
                } else {
                    if (errorMessage.contains("The quiz is past due")) {
                        showHasPassedQuizDueDateDialog()
                    } else if (errorMessage.contains("The quiz does not start")) {
                        showQuizHasNotStartedDialog()
                    } else if (errorMessage.contains("user can't take the quiz after stop_taking_at")) {
                        showLockedQuizDialog()
                    } else {
                        NetworkErrorHandler.showToast(e)
                    }
                }
            }
        }
    }

    /**
     * Start quiz taking activity.
     */
    internal fun startQuizTakingActivity(quiz: Quiz) {
        // Started for a result so onActivityResult can forward a finished attempt under the
        // QUIZ_TAKING code.
        val intent = QuizActivity.takeQuiz(quiz, quiz.submission)
        ActivityUtil.startActivityForResult(this, intent, Code.QUIZ_TAKING)
    }

    /**
     * Handler select option event from edit menu.
     */
    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        // The cancel option and any unknown id fall through and do nothing.
        when (option.id) {
            OPTION_IS_MARKED_AS_COMPLETE, OPTION_IS_MARKED_AS_INCOMPLETE -> {
                // The complete option passes true and the incomplete option passes false.
                markQuizSubmissionStatus(option.id == OPTION_IS_MARKED_AS_COMPLETE)
            }

            OPTION_IS_MARKED_AS_TAKE_QUIZ -> {
                val quiz = mTimelineItem?.content

                if (quiz != null && quiz is Quiz) {
                    onTakeQuizClick(quiz)
                }
            }
        }
    }

    /**
     * Marks the timeline item as done or not done, then closes the page.
     */
    private fun markQuizSubmissionStatus(markedAsDone: Boolean) {
        // Makes no request when there is no item or it has no id.
        val timelineItemId = mTimelineItem?.id?:return

        launchUI(this) {
            // The page is closed with the same result code as a finished quiz.
            val item = withIO { OneAPI.service.updateTimelineStatus(timelineItemId, markedAsDone) }

            // After updating timeline status [markedAsDone] to back-end, close current view.
            setResult(Code.QUIZ_TAKING)
            finish()
            // The flag is set on the returned item before the event is posted, so subscribers see
            // the new state.
            item?.isMarkedAsDone = markedAsDone

            // Post the mark-as-done change event.
            EventBusUtil.post(SubscribeEvent.TimelineItemMarkAsDoneChanged(item))
        }
    }

    companion object {

        /**
         * Options of the edit menu for the quiz's status.
         */
        private const val OPTION_IS_MARKED_AS_COMPLETE = 1001
        /**
         * These ids only need to be distinct; onBottomSheetOptionSelected matches on them.
         */
        private const val OPTION_IS_MARKED_AS_INCOMPLETE = 1002
        private const val OPTION_IS_MARKED_AS_TAKE_QUIZ = 1003
        private const val OPTION_IS_CANCEL = 1004

        @JvmStatic
        fun newInstance(timelineItem: TimelineItem): TimelineQuizDetailFragment {
            // Sets the fields directly and also writes the same values into the arguments under
            // the keys onCreate reads, so a recreated fragment gets them back.
            return TimelineQuizDetailFragment().applyArguments { fragment ->
                fragment.mTimelineItemId = timelineItem.id
                fragment.mTimelineItem = timelineItem
                putString("id", timelineItem.id)
                CacheHelper.putParcelCache(this, fragment, "timeline_item", timelineItem)
            }
        }
    }
}
