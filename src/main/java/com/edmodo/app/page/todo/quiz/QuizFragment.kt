/*
 * Shows quiz questions in a ViewPager in three modes: previewing quiz content, taking a quiz, and
 * viewing a submission's result. The factory methods put the mode and data into the arguments, and
 * onCreate reads them back, preferring saved state. onViewCreated checks the inputs, restores any
 * timer and calls requestQuiz, and showQuizContent then picks a dialog or starts the timer. It
 * also gives the questions and answers to the QuizSubmitter and builds the overview bottom sheet
 * and the page adapter. Timer ticks arrive as bus events. Expiry or doSubmitQuiz leads to
 * submitQuiz, which updates the server and closes with an OK result.
 */
package com.edmodo.app.page.todo.quiz
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.base.finish
import com.edmodo.app.base.fragment
import com.edmodo.app.base.getFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.setResult
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.quizzes.CurrentTimeSyncClock
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.app.model.datastructure.quizzes.QuizSubmissionStatus
import com.edmodo.app.model.network.IgnoredNetworkError
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.LibraryItemsService
import com.edmodo.app.model.network.service.oneapi.cloneLibraryItem
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.common.GeneralErrorFragment
import com.edmodo.app.page.library.MoveToFolderActivity
import com.edmodo.app.page.library.SaveToLibraryActivity
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.page.todo.quiz.taking.QuizOverViewFragment
import com.edmodo.app.page.todo.quiz.taking.QuizSubmitter
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.KeyboardStateObserver
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.util.fadeIn
import com.edmodo.app.util.fadeOut
import com.edmodo.app.util.timer.TimerClock
import com.edmodo.app.util.timer.TimerIntervalEvent
import com.edmodo.app.util.timer.TimerPersistenceData
import com.edmodo.app.util.timer.TimerTaskConfig
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.util.cache.CacheHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.net.HttpURLConnection
import java.util.Collections
import java.util.Random
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.android.synthetic.main.fragment_quiz.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own submit-all callback, keyboard listener and overview-sheet listener, so
 * QuizSubmitter, KeyboardStateObserver and QuizOverViewFragment all call back into this instance.
 */
class QuizFragment : BaseFragment(), OnKeyDownListener,
    QuizSubmitter.QuizSubmitAllListener,
    KeyboardStateObserver.OnKeyboardShowListener,
    KeyboardStateObserver.OnKeyboardHideListener,
    QuizOverViewFragment.QuizOverViewFragmentListener {

    /**
     * Comes from the host activity in showQuizOverviewFragment. It stays null when the host does
     * not implement QuizFragmentListener, and every sheet and keyboard call then does nothing.
     */
    private var bottomSheetContainerLayout: FrameLayout? = null

    /**
     * Created from the container in showQuizOverviewFragment; until then the overview toggle,
     * expand and collapse calls do nothing.
     */
    private var sheetBehavior: BottomSheetBehavior<FrameLayout>? = null

    /**
     * Lazy, so the observer is looked up from the activity only on first use in onResume, when the
     * fragment is already attached.
     */
    private val keyboardStateObserver by lazy {
        KeyboardStateObserver.getKeyboardStateObserver(activity)
    }

    /**
     * Set in onAttach only when the host activity implements QuizFragmentListener; otherwise it
     * stays null and title updates are dropped.
     */
    private var listener: QuizFragmentListener? = null

    /**
     * Internal so code outside this class can toggle it. It is visible only once quizContent is
     * non-null.
     */
    internal var assignMenu: MenuItem? = null
    private var downloadMenu: MenuItem? = null

    /**
     * Assigned in onCreate on both branches, so it is ready before onViewCreated, onKeyDown or
     * showQuizContent use it.
     */
    private lateinit var quizSubmitter: QuizSubmitter
    private var adapter: QuizQuestionsAdapter? = null

    /**
     * Set to the overview fragment once it is created. Page scrolls and sheet state changes are
     * forwarded to it.
     */
    private var quizStateListener: QuizStateListener? = null

    /**
     * Falls back to 0 when no quiz is loaded, which is the preview case; 0 is then passed to the
     * submitter, the adapter and the overview.
     */
    internal val quizId: Long
        get() = quiz?.id ?: 0L

    internal val submitterId: Long
        get() = quizSubmission?.creator?.id ?: 0L

    private val submitterName: String?
        get() = quizSubmission?.creator?.formalName

    internal var quiz: Quiz? = null

    internal var quizSubmission: QuizSubmission? = null

    internal var edmodoLibraryItem: EdmodoLibraryItem? = null

    internal var quizContentId: Long = 0L

    internal var quizContent: QuizContent? = null

    internal var type: TransactionType = TransactionType.TYPE_DEFAULT

    private var timerPersistenceData: TimerPersistenceData? = null

    private var timerTaskId: String? = null

    private val isQuizGrader: Boolean
        get() = quiz?.userCanGrade == true

    /**
     * Milliseconds left to take the quiz, measured from the submission's start plus the content
     * time limit. If lock-after-due is set, the due date caps it. Example: start 1,000,000, limit
     * 600 s gives 1,600,000. A due time of 1,300,000 with the lock lowers that to 1,300,000. At
     * clock time 1,200,000 this returns 100,000.
     */
    private val timeRemaining: Long
        get() {
            val quiz = this.quiz ?: return 0L
            // A submission with no start time counts from 0, which makes the end time fall in the
            // past.
            val startAt = quizSubmission?.startedAt?.time ?: 0L
            val timeLimitMills = quiz.contentTimeLimit * 1000L
            var fixedEndTimeMills = quiz.dueAt?.time ?: 0L

            // With lock-after-due set and no due date, fixedEndTimeMills is 0, so min picks 0 and
            // the result is clamped to 0.
            var endTimeMills =
                    if (this.quiz?.isLockAfterDue == true){
                        min(startAt + timeLimitMills, fixedEndTimeMills)
                    }else{
                        startAt + timeLimitMills
                    }
            // Uses the shared clock rather than the device time, so tests or server-synced time
            // can be swapped in through the internal clock field.
            val current = clock.currentTimeMillis
            val timeRemaining = endTimeMills - current
            return max(timeRemaining, 0L)
        }

    /**
     * Preview needs only a content id; the other modes need the quiz, the submission and the
     * content all present. onViewCreated shows a not-found error when this is true.
     */
    private val argumentsIsNotValid: Boolean
        get() = when (type) {
            TransactionType.TYPE_QUIZ_PREVIEW -> quizContentId == 0L
            TransactionType.TYPE_VIEW_RESULT, TransactionType.TYPE_TAKE_QUIZ ->
                quiz == null || quizSubmission == null || quizContent == null
        }

    /**
     * Internal and mutable so another clock can be set in. timeRemaining is the only reader here.
     */
    internal var clock = CurrentTimeSyncClock(null)

    /**
     * Gives a path only for a result view, built from the quiz id; every other mode returns null.
     */
    override fun getPath(): String? {
        if (type == TransactionType.TYPE_VIEW_RESULT && quiz?.id != 0L) {
            return "quiz-grade/submission/${quiz?.id}"
        }
        return null
    }

    /**
     * Casts the host activity to the listener. A host that does not implement it is logged rather
     * than thrown, and the fragment runs without the bottom sheet and title updates.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is QuizFragmentListener) {
            listener = context
        } else {
            ExceptionLogUtil.log(IllegalArgumentException("${context.javaClass.name} must be" +
                    " implemented " +
                    "QuizFragmentListener"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
        // Saved state wins over the original arguments, so a recreated fragment keeps whatever was
        // written in onSaveInstanceState.
        val bundle = savedInstanceState ?: arguments
        bundle?.let {
            quiz = CacheHelper.getParcelCache(it, QUIZ_KEY) as Quiz?
            quizSubmission = CacheHelper.getParcelCache(it, QUIZ_SUBMISSION_KEY) as
                    QuizSubmission?
            edmodoLibraryItem = CacheHelper.getParcelCache(it, LIBRARY_ITEM_KEY) as
                    EdmodoLibraryItem?
            quizContentId = it.getLong(QUIZ_CONTENT_ID, 0L)
            type = it.getSerializable(TYPE) as? TransactionType ?: TransactionType.TYPE_DEFAULT
        }
        // On recreation the saved content already carries its shuffled order and the saved
        // submitter keeps the pending answers. Shuffling again or building a fresh submitter would
        // lose both.
        if (savedInstanceState != null) {
            quizContent = CacheHelper.getParcelCache(savedInstanceState, QUIZ_CONTENT_KEY) as
                    QuizContent?
            quizSubmitter = QuizSubmitter.newInstance(quizId,
                    CacheHelper.getParcelCache(savedInstanceState, QUIZ_SUBMITTER) as QuizSubmitter?)
        } else {
            // quizContent and quiz.quizContent are the same object, so the shuffle below reorders
            // the questions seen through both.
            quizContent = quiz?.quizContent
            if (type == TransactionType.TYPE_TAKE_QUIZ && quizContent?.isRandomOrder == true) {
                // The seed depends only on the quiz, the submitter and the start time,
                // so the same submission always gets the same question order.
                val creatorId = quizSubmission?.creator?.id ?: 0L
                val startTime = quizSubmission?.startedAt?.time ?: 0L
                // Example seed: quiz 10, creator 20, start 1000 gives 1030. Different triples can
                // sum to the same seed.
                val random = quizId + creatorId + startTime
                (quizContent?.questions as? MutableList<*>)?.also { it -> Collections.shuffle(it, Random(random)) }
            }
            // A fresh submitter holds no answers; showQuizContent seeds it later from the loaded
            // questions.
            quizSubmitter = QuizSubmitter.newInstance(quizId)
        }
        // Only preview and result screens have a menu; taking a quiz shows none.
        setHasOptionsMenu(type == TransactionType.TYPE_QUIZ_PREVIEW || type == TransactionType.TYPE_VIEW_RESULT)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Students get no actions at all, whatever the mode.
        if (Session.isStudent()) {
            return
        }
        // A library item takes priority over the mode check. Previews opened from the library get
        // assign, delete and move actions instead of the downloadable save menu.
        if (null != edmodoLibraryItem) {
            inflater.inflate(R.menu.timeline_item_preview_menu, menu)
            assignMenu = menu.findItem(R.id.mnuAssign)
            assignMenu?.isVisible = quizContent != null
        } else if (type == TransactionType.TYPE_QUIZ_PREVIEW) {
            inflater.inflate(R.menu.save_from_preview_menu_downloadable, menu)
        } else if (type == TransactionType.TYPE_VIEW_RESULT) {
            // The A/B flag is read on the IO dispatcher and the menu is inflated after this method
            // returns. A disabled flag leaves the result screen with no menu items.
            launchUI(fragment) {
                val isQuizDownloadable = withIO {
                    isPrintQuizSubmissionsEnabled()
                }
                if (!isQuizDownloadable) return@launchUI
                inflater.inflate(R.menu.menu_quiz, menu)
                downloadMenu = menu.findItem(R.id.menuDownload)
                // Graders only. showQuizContent sets the same visibility again in case this menu
                // is inflated first.
                downloadMenu?.isVisible = isQuizGrader
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_quiz

    override fun getNormalViewId(): Int = R.id.viewPager

    /**
     * Bails out before wiring anything when the inputs are incomplete, so requestQuiz and the
     * timer never run for a bad screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (argumentsIsNotValid) {
            showErrorView(IgnoredNetworkError(HttpURLConnection.HTTP_NOT_FOUND))
            return
        }
        // Every scroll frame reports the page and the total count to the overview and hides the
        // keyboard, so the keyboard closes as soon as the user swipes.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
                quizStateListener?.quizPositionChange(position, adapter?.count ?: 0)
                runOnActivity(HideKeyboardOnScroll)
            }
        })
        // The restored timer data must be in place before requestQuiz, because startTimerService
        // reads it to reuse a running task.
        timerPersistenceData = TimerClock.restore(savedInstanceState)
        requestQuiz()
    }

    /**
     * Keyboard callbacks are registered only while resumed and removed in onPause.
     */
    override fun onResume() {
        super.onResume()
        keyboardStateObserver.registerOnKeyboardVisibilityChangedListener(this, this)
    }

    override fun onPause() {
        keyboardStateObserver.unregisterOnKeyboardVisibilityChangedListener()
        super.onPause()
    }

    /**
     * Moves one page ahead unless already on the last one. Example: with 5 pages on index 4, 5 > 5
     * fails and the page stays put.
     */
    override fun quizForward() {
        val size = adapter?.count ?: 0
        if (size > (viewPager.currentItem + 1) &&
                viewPager.currentItem + 1 >= 0) {
            viewPager.currentItem++
        }
    }

    /**
     * Moves one page back unless on the first; at index 0 the -1 >= 0 test fails.
     */
    override fun quizPrevious() {
        val size = adapter?.count ?: 0
        if (size > (viewPager.currentItem - 1) &&
                viewPager.currentItem - 1 >= 0) {
            viewPager.currentItem--
        }
    }

    /**
     * Toggles between collapsed and expanded; dragging, settling or hidden states are left alone.
     */
    override fun onClickQuizOverviewTitle() {
        when (sheetBehavior?.state) {
            BottomSheetBehavior.STATE_COLLAPSED -> {
                sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
            BottomSheetBehavior.STATE_EXPANDED -> {
                sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    override fun expandQuizOverview() {
        if (sheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Returns true for every listed id and hands any other id to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mnuAssign -> {
                onAssignClick()
            }
            R.id.mnuAttachToNote -> {
                attachToNote()
            }
            R.id.menuDeleteItem -> {
                deleteLibraryItemAlertDialog()
            }
            R.id.menuMoveToFolder -> {
                moveToFolder()
            }
            R.id.mnuSaveToLibrary -> {
                saveToLibraryActivity()
            }
            // The grader check is repeated here, so a download item shown to a non-grader only
            // produces a permission toast.
            R.id.menuDownload -> {
                if (isQuizGrader) {
                    AttachmentsUtil.downloadQuizSubmissionPDF(fragment, quizId,
                            quizSubmission?.id ?: 0L,
                            quiz?.quizContent?.title, submitterName)
                } else {
                    ToastUtil.showShort(R.string.do_not_have_permission_access_resource)
                }
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    /**
     * Writes the same keys onCreate reads. QUIZ_CONTENT_KEY and QUIZ_SUBMITTER are read back only
     * from saved state, never from the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        CacheHelper.putParcelCache(outState, this, QUIZ_KEY, quiz)
        CacheHelper.putParcelCache(outState, this, QUIZ_SUBMISSION_KEY, quizSubmission)
        CacheHelper.putParcelCache(outState, this, LIBRARY_ITEM_KEY, edmodoLibraryItem)
        outState.putLong(QUIZ_CONTENT_ID, quizContentId)
        outState.putSerializable(TYPE, type)
        CacheHelper.putParcelCache(outState, this, QUIZ_CONTENT_KEY, quizContent)
        CacheHelper.putParcelCache(outState, this, QUIZ_SUBMITTER, quizSubmitter)
        // Stores the timer task so onViewCreated can pick it up through TimerClock.restore after
        // recreation.
        TimerClock.persistence(outState, timerTaskId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Unregisters the keyboard observer again in case onPause did not run, and removes the bus
     * registration made in onCreate.
     */
    override fun onDestroy() {
        keyboardStateObserver.unregisterOnKeyboardVisibilityChangedListener()
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    /**
     * Treats every key code the same way and always returns true, so the key never reaches default
     * handling. Leaving only happens through a dialog or finishWithOkResult.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (type == TransactionType.TYPE_TAKE_QUIZ) {
            // Unsent answers get a dialog that either submits them all first, ending in
            // onAllSubmitsFinished, or leaves without sending.
            if (quizSubmitter.notSubmittedAnswerCount > 0) {
                AlertDialogFactory
                        .showLeaveUnsavedQuizAfterSavingDialog(activity, onClickListener = {
                            _, _ ->
                            showWaitIndicator()
                            quizSubmitter.submitAll(this)
                        }, onNeutralListener = { _, _ -> finishWithOkResult() })
            } else {
                // With nothing pending, the user only confirms leaving an unfinished quiz.
                AlertDialogFactory
                        .showLeaveQuizUnfinishedDialog(activity, onClickListener = { _, _ ->
                            finishWithOkResult()
                        })
            }
        } else {
            finishWithOkResult()
        }
        return true
    }

    /**
     * Uses the error's status code, or 500 when there is none. The button finishes the screen
     * through onErrorRetryButtonClick rather than retrying.
     */
    override fun createErrorStateView(e: NetworkError?): Fragment {
        return GeneralErrorFragment
                .newInstance(e?.statusCode ?: HttpURLConnection.HTTP_INTERNAL_ERROR,
                        message = getString(R.string.quiz_or_submission_null_message),
                        buttonText = getString(R.string.go_back),
                        showBackButton = false)
    }

    override fun onErrorRetryButtonClick(v: View) {
        finish()
    }

    /**
     * Repeats the input checks and also logs them, so bad inputs reaching this point are reported
     * before the not-found error view.
     */
    private fun requestQuiz() {
        if (type == TransactionType.TYPE_QUIZ_PREVIEW && quizContentId == 0L) {
            ExceptionLogUtil.log(IllegalArgumentException("This Quiz Content Id == 0L, please " +
                    "pay attention to this exception. "))
            showErrorView(IgnoredNetworkError(HttpURLConnection.HTTP_NOT_FOUND))
            return
        }
        // A missing quizContent is not checked here, only the quiz and submission.
        if (arrayOf(TransactionType.TYPE_TAKE_QUIZ, TransactionType.TYPE_VIEW_RESULT)
                        .contains(type) && (quiz == null || quizSubmission == null)) {
            ExceptionLogUtil.log(IllegalArgumentException("This Quiz or its quizSubmission == " +
                    "null, please pay attention to this exception. " +
                    "Quiz: $quiz," +
                    "submission: $quizSubmission"))
            showErrorView(IgnoredNetworkError(HttpURLConnection.HTTP_NOT_FOUND))
            return
        }
        // The routine runs in this fragment's UI scope and receives the fragment itself.
        launchUI(this) {
            with(RequestQuizRoutine(this@QuizFragment)) { run() }
        }
    }

    /**
     * A failure flag replaces the whole screen with the not-found error. Otherwise it sets
     * mode-specific menus or dialogs, seeds the submitter and builds the overview and pager.
     */
    internal fun showQuizContent(anyRequestsFailed: Boolean) {
        if (anyRequestsFailed) {
            showErrorView(IgnoredNetworkError(HttpURLConnection.HTTP_NOT_FOUND))
            return
        }
        showNormalView()

        when (type) {
            TransactionType.TYPE_VIEW_RESULT -> downloadMenu?.isVisible = isQuizGrader
            // Checks run in order and only the first match acts. A quiz not yet started is caught
            // before the due-date, lock, status and time checks, and the timer starts only when
            // all of them pass.
            TransactionType.TYPE_TAKE_QUIZ -> {
                // Computed once so the expiry check and the timer start use the same value.
                val timeRemaining = timeRemaining

                // The past-stop-date case applies only when quiz.submission is null.
                if (null != quiz?.startAt && !DateUtil.isBeforeCurrentDate(quiz?.startAt)) {
                    showQuizHasNotStartedDialog()
                } else if (DateUtil.isBeforeCurrentDate(quiz?.stopTakingAt) &&
                        quiz?.submission == null) {
                    showHasPassedQuizDueDateDialog()
                } else if (quiz?.isLocked == true) {
                    showLockedQuizDialog()
                } else if (arrayOf(2, 3, 4).contains(quizSubmission?.status)) {
                    stopTimer()
                    showQuizAlreadySubmittedDialog()
                } else if (timeRemaining <= 0) {
                    stopTimer()
                    onTimeExpired()
                } else {
                    startTimerService(timeRemaining)
                }
            }
            TransactionType.TYPE_QUIZ_PREVIEW -> assignMenu?.isVisible = quizContent != null
        }

        // The submitter always gets the current question list, also after recreation, so its
        // positions match the pager.
        val questions = quizContent?.questions
        quizSubmitter.quizQuestions = questions

        // Answers are seeded only on a first build; a recreated fragment keeps the answers its
        // saved submitter already holds.
        if (!isRecreate) {
            // Result view prefers the submission's own answers and falls back to each question's
            // answer when that list is null or empty. Preview seeds an empty list.
            val answers = when (type) {
                TransactionType.TYPE_TAKE_QUIZ -> questions?.map { it?.userAnswer }
                TransactionType.TYPE_VIEW_RESULT -> {
                    if (quizSubmission?.userAnswers.isNullOrEmpty()) {
                        questions?.map { it?.userAnswer }
                    } else {
                        quizSubmission?.userAnswers
                    }
                }
                else -> null
            } ?: emptyList()
            // Answers are matched by question id, not by position, so the shuffled order still
            // pairs each question with its answer. For duplicate ids only the first answer is
            // used.
            val answersMap = answers.groupBy { it?.quizQuestionId }
            // Questions with no answer get null at their position.
            questions?.forEachIndexed { position, question ->
                val answer = answersMap[question?.id]?.getOrNull(0)
                quizSubmitter.setQuizUserAnswer(position, answer)
            }
        }
        showQuizOverviewFragment()

        fragmentManager?.also {
            // A missing submission status is passed as 400. The adapter is built only when a
            // fragment manager exists.
            adapter = QuizQuestionsAdapter(
                    it,
                    type,
                    quizId,
                    submitterId,
                    submitterName,
                    quiz?.isShowResults == true,
                    quizSubmission?.status ?: 400,
                    quizContent)
            viewPager.setAdapter(adapter)
        }
    }

    private fun showQuizOverviewFragment() {
        // The container comes from the host activity; without it no overview is shown and
        // sheetBehavior stays null.
        bottomSheetContainerLayout = listener?.bottomSheetContainerLayout

        bottomSheetContainerLayout?.also { it ->

            val transition = fragmentManager?.beginTransaction()
            // The overview is rebuilt and replaces whatever fragment the container held, so
            // repeated calls do not stack fragments.
            val fragment = QuizOverViewFragment.newInstance(type, quizId,
                    quiz?.grade, quizSubmission)
            // This fragment becomes the target so the overview can reach it through the
            // QuizOverViewFragment listener calls.
            fragment.setTargetFragment(this, 0)
            quizStateListener = fragment
            transition?.replace(it.id, fragment)
            transition?.commit()

            // BottomSheetBehavior.from needs the container's layout params to carry a bottom sheet
            // behavior, or it throws.
            sheetBehavior = BottomSheetBehavior.from(it)
            // Tapping the shade behind the expanded sheet collapses it.
            val bottomSheetShadeView = listener?.bottomSheetShadeView
            bottomSheetShadeView?.setOnClickListener({
                sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            })
            sheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback(){
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    quizStateListener?.onQuizOverviewStateChanged(newState)
                }

                // The slide offset drives the overview, the shade alpha and the status bar
                // together, so all three move in step while the sheet is dragged.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    quizStateListener?.quizOverviewSliding(slideOffset)
                    setShadeViewAlpha(slideOffset)
                    setStatusBarColor(slideOffset)
                }

                // The shade appears only while the sheet is above its collapsed position, with
                // alpha equal to the offset; at 0 or below it is removed from layout.
                private fun setShadeViewAlpha(slideOffset: Float) {
                    bottomSheetShadeView?.apply {
                        if (slideOffset > 0) {
                            visibility = View.VISIBLE
                            alpha = slideOffset
                        } else {
                            visibility = View.GONE
                        }
                    }
                }

                // Runs only on API 23 and up. A positive offset darkens the status bar to a gray,
                // and an offset of 0 or below restores white.
                private fun setStatusBarColor(slideOffset: Float) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (slideOffset > 0) {
                            // Example: offset 1.0 gives 1 - 1/1.65 = 0.394, times 255 = 100, so
                            // gray 100. Offset 0.5 gives 0.697, so gray 177.
                            val color = (255 * min(abs(1.0F - slideOffset / 1.65F), 1.0F)).toInt()
                            activity?.window?.statusBarColor = Color.rgb(color, color, color)
                        } else {
                            activity?.window?.statusBarColor = Edmodo.getColorById(R.color.white)
                        }
                    }
                }
            })
        }
    }

    /**
     * Reached after submitAll from the leave dialog. A failure keeps the user on the quiz with a
     * toast; success closes with an OK result.
     */
    override fun onAllSubmitsFinished(anySubmitsFailed: Boolean) {
        hideWaitIndicator()
        if (anySubmitsFailed) {
            ToastUtil.showShort(R.string.error_general)
        } else {
            finishWithOkResult()
        }
    }

    override fun doSubmitQuiz() {
        // The timer stops even when the submission is not running and nothing is sent.
        stopTimer()
        quizSubmission?.also {
            // Only a running submission is sent; any other status returns without showing the wait
            // indicator.
            if (it.status != QuizSubmissionStatus.STATUS_RUNNING) {
                return
            }
            showWaitIndicator(false)
            launchUI(fragment) {
                submitQuiz(it)
            }
        }
    }

    /**
     * Confirming the dialog closes the screen without an OK result. The due-date and lock dialogs
     * below do the same.
     */
    private fun showQuizHasNotStartedDialog() {
        AlertDialogFactory.showQuizHasNotStartedDialog(activity,
                onClickListener = { _, _ -> finish() })
    }

    private fun showHasPassedQuizDueDateDialog() {
        AlertDialogFactory.showHasPassedQuizDueDateDialog(activity) { _, _ ->
            finish()
        }
    }

    private fun showLockedQuizDialog() {
        AlertDialogFactory.showLockedQuizDialog(activity,
                false,
                onClickListener = { _, _ -> finish() })
    }

    private fun showQuizAlreadySubmittedDialog() {
        runOnActivity(QuizAlreadySubmittedDialogAction(this))
    }

    /**
     * Tries four ways in order. It resumes a task this fragment already holds, then re-attaches a
     * task restored from saved state. Next it builds a task from the restored data, and only as a
     * last step creates a new one from timeRemaining. Restored data therefore wins over the
     * freshly computed time.
     */
    private fun startTimerService(timeRemaining: Long) {
        if (TimerClock.hasAttach(timerTaskId)) {
            TimerClock.start(timerTaskId)
            return
        }
        timerTaskId = timerPersistenceData?.taskId
        if (TimerClock.hasAttach(timerTaskId)) {
            TimerClock.attach(timerTaskId, this)
            TimerClock.start(timerTaskId)
            return
        }
        timerPersistenceData?.also {
            timerTaskId = TimerClock.apply(it.toConfig(timerService = this))
            TimerClock.start(timerTaskId)
            return
        }

        timerTaskId = TimerClock.apply(TimerTaskConfig(timeRemaining = timeRemaining,
                timerService = this))
        TimerClock.start(timerTaskId)
    }

    /**
     * The bus delivers every timer event to this subscriber, so events for other tasks are ignored
     * by id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribe(event: TimerIntervalEvent) {
        if (timerTaskId != event.taskId) return
        val timeRemaining = event.status.timeRemaining
        // Status codes 1 and 2 update the title with the formatted time left; other codes leave
        // the title as it is.
        if (listOf(1, 2)
                        .contains(event.status.code)) {
            val formatLeftTimerTime = DateUtil.getHoursMinutesSecondsString(timeRemaining)
            listener?.setQuizTitle(getString(R.string.x_time_remaining, formatLeftTimerTime))
        }
        // Expiry fires only on code 2 once the time left reaches 0 or less.
        if (event.status.code == 2 && timeRemaining <= 0) {
            onTimeExpired()
        }
    }

    /**
     * Jumps straight to the chosen question and collapses the overview so the page is visible.
     */
    override fun onQuestionItemClick(position: Int) {
        viewPager.currentItem = position
        collapsedBottomSheet()
    }

    private fun collapsedBottomSheet() {
        sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * The sheet fades back in over 150 ms once the keyboard closes, but only if it was hidden;
     * onKeyboardShow does the reverse.
     */
    override fun onKeyboardHide() {
        bottomSheetContainerLayout?.apply {
            if (visibility == View.GONE) {
                bottomSheetContainerLayout?.fadeIn(150)
            }
        }
    }

    override fun onKeyboardShow() {
        bottomSheetContainerLayout?.apply {
            if (visibility == View.VISIBLE) {
                bottomSheetContainerLayout?.fadeOut(150)
            }
        }
    }

    private fun stopTimer() {
        TimerClock.stop(timerTaskId)
    }

    /**
     * Sets the title to a zero time first, then shows the expiry dialog through the host activity.
     */
    private fun onTimeExpired() {
        listener?.setQuizTitle(getString(R.string.x_time_remaining,
                DateUtil.getHoursMinutesSecondsString(0)))
        runOnActivity(TimeExpiredHandler())
    }

    /**
     * Shows a toast and logs the error; the screen and the submission stay as they were.
     */
    internal fun onUpdateQuizSubmissionError(error: NetworkError) {
        NetworkErrorHandler.showToast(error)
        LogUtil.e(error) { "Failed to update the quiz submission" }
    }

    private fun onAssignClick() {
        quizContent?.let {
            ActivityUtil.startActivity(this, QuizComposerActivity.createIntent(it, null))
        }
    }

    /**
     * Without a library item the quiz content is first cloned into the library, and the composer
     * then opens with that copy.
     */
    private fun attachToNote() {
        if (edmodoLibraryItem != null) {
            launchComposerActivity()
        } else {
            cloneQuizContentLibraryItem()
        }
    }

    /**
     * listOfNotNull drops a null library item, so the composer opens with no attachment in that
     * case.
     */
    internal fun launchComposerActivity() {
        ActivityUtil.startActivity(this,
                ComposerActivity.createIntent(ComposerData(
                        attachments = listOfNotNull(edmodoLibraryItem))))
    }

    private fun deleteLibraryItemAlertDialog() {
        AlertDialogFactory.showDeleteLibraryItemDialog(activity,
                onClickListener = { _, _ ->
                    deleteLibraryItem()
                }
        )
    }

    /**
     * A NetworkError keeps the screen open with a toast. Success posts a delete event, shows a
     * toast and finishes.
     */
    private fun deleteLibraryItem() {
        edmodoLibraryItem?.let {
            launchUI(this) {
                try {
                    deleteLibraryItemAndFinish(it)
                } catch (e: NetworkError) {
                    NetworkErrorHandler.showToast(e)
                }
            }
        }
    }

    private fun moveToFolder() {
        edmodoLibraryItem?.let { ActivityUtil.startActivity(this, MoveToFolderActivity.createIntent(it)) }
    }

    private fun saveToLibraryActivity() {
        quizContent?.let { ActivityUtil.startActivity(this, SaveToLibraryActivity.createIntent(it)) }
    }

    private fun cloneQuizContentLibraryItem() {
        launchUI(this) {
            loadClonedLibraryItem()
        }
    }

    /**
     * Posts the current quiz to the bus before setting the OK result and finishing, so listeners
     * get the latest submitted state.
     */
    internal fun finishWithOkResult() {
        EventBusUtil.post(SubscribeEvent.QuizChanged(quiz))
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * The clone runs on IO and is stored in edmodoLibraryItem, so later attach actions reuse it
     * instead of cloning again.
     */
    private suspend fun loadClonedLibraryItem() {
        edmodoLibraryItem = withIO {
            (OneAPI.getService() as LibraryItemsService).cloneLibraryItem((this@QuizFragment.quizContent as Attachable))
        }
        launchComposerActivity()
    }

    /**
     * The bus event and toast are sent only after the delete call returns; a thrown error skips
     * them and the finish.
     */
    private suspend fun deleteLibraryItemAndFinish(edmodoLibraryItem: EdmodoLibraryItem) {
        withIO {
            OneAPI.getService().deleteLibraryItemById(edmodoLibraryItem.id)
        }
        EventBusUtil.post(SubscribeEvent.EdmodoLibraryItemDelete(edmodoLibraryItem.id))
        ToastUtil.showShort(com.edmodo.androidlibrary.R.string.item_deleted)
        finish()
    }

    /**
     * Sends only the submission id and the status string for code 2. The server's reply becomes
     * the new submission.
     */
    private suspend fun submitQuizSubmission(quizSubmission: QuizSubmission) : QuizSubmission {
        return OneAPI.getService().updateQuizSubmission(
            quizSubmission.id,
            QuizSubmission.getStatusString(2)
        )
    }

    /**
     * Submits the submission; on success the quiz as it is now goes out with the quiz-changed
     * event and the screen closes, on failure the user stays on the quiz and sees the error.
     */
    private suspend fun submitQuiz(quizSubmission: QuizSubmission) {
        try {
            // The server's submission replaces the field before the quiz reload. If the reload
            // fails, the field keeps the new submission while the screen stays open.
            this.quizSubmission = withIO { submitQuizSubmission(quizSubmission) }
            quiz = withIO { loadQuizResult() }
            finishWithOkResult()
        } catch (error: NetworkError) {
            onUpdateQuizSubmissionError(error)
        } finally {
            // Runs on success and failure alike, so the indicator shown before launch is always
            // hidden.
            hideWaitIndicator()
        }
    }

    /**
     * Fetches the quiz again by id so the QuizChanged event carries the state after submission.
     */
    private suspend fun loadQuizResult() : Quiz {
        return OneAPI.getService().getQuiz(quizId)
    }

    private fun isPrintQuizSubmissionsEnabled(): Boolean {
        return ABTestUtils.isPrintQuizSubmissionsEnable()
    }

    /**
     * Runs with the host activity and shows the expiry dialog with submit and leave handlers.
     */
    private inner class TimeExpiredHandler : (FragmentActivity) -> Unit {
        override fun invoke(activity: FragmentActivity) {
            AlertDialogFactory.showQuizTimeExpiredDialog(activity, TimeExpiredOkListener(activity), TimeExpiredCancelListener())
        }
    }

    private inner class TimeExpiredOkListener(private val activity: FragmentActivity) : (DialogInterface, Int) -> Unit {
        override fun invoke(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // Only a running submission is sent; any other status just dismisses the dialog and
            // stays.
            quizSubmission?.let {
                if (it.status == QuizSubmissionStatus.STATUS_RUNNING) {
                    // The wait indicator is set to false before the coroutine starts, and
                    // submitQuiz runs in the fragment's UI scope.
                    this@QuizFragment.showWaitIndicator(false)
                    this@QuizFragment.getFragment().launchUI {
                        submitQuiz(it)
                    }
                }
            }
        }
    }

    /**
     * Leaves with an OK result without sending the submission.
     */
    private inner class TimeExpiredCancelListener : (DialogInterface, Int) -> Unit {
        override fun invoke(dialog: DialogInterface, which: Int) {
            finishWithOkResult()
        }
    }

    /**
     * The host activity must implement this to supply the overview sheet container, its shade view
     * and the title updated by the timer.
     */
    interface QuizFragmentListener {

        val bottomSheetContainerLayout: FrameLayout?

        val bottomSheetShadeView: View?

        fun setQuizTitle(title: String?)

    }

    /**
     * The keys are shared by the factories, onCreate and onSaveInstanceState, so they must stay in
     * step across all three.
     */
    companion object {
        private const val QUIZ_KEY = "quiz"
        private const val QUIZ_SUBMISSION_KEY = "quiz_submission"
        private const val LIBRARY_ITEM_KEY = "library_item"
        private const val QUIZ_CONTENT_ID = "quiz_content_id"
        private const val TYPE = "type"
        private const val QUIZ_CONTENT_KEY = "quiz_content"
        private const val QUIZ_SUBMITTER = "submitter"

        /**
         * Preview stores only the content id and an optional library item; a content id of 0 leads
         * to the not-found error.
         */
        @JvmStatic
        fun quizPreview(edmodoLibraryItem: EdmodoLibraryItem? = null, quizContentId: Long) =
                QuizFragment().apply quizFragment@{
                    arguments = Bundle().apply {
                        putLong(QUIZ_CONTENT_ID, quizContentId)
                        putSerializable(TYPE, TransactionType.TYPE_QUIZ_PREVIEW)
                        CacheHelper.putParcelCache(this, this@quizFragment, LIBRARY_ITEM_KEY, edmodoLibraryItem)
                    }
                }

        /**
         * A null submission is accepted here but fails argumentsIsNotValid, so the screen shows
         * the not-found error.
         */
        @JvmStatic
        fun takeQuiz(quiz: Quiz, quizSubmission: QuizSubmission?) =
                QuizFragment().apply quizFragment@{
                    arguments = Bundle().apply {
                        CacheHelper.putParcelCache(this, this@quizFragment, QUIZ_KEY, quiz)
                        CacheHelper.putParcelCache(this, this@quizFragment, QUIZ_SUBMISSION_KEY, quizSubmission)
                        putSerializable(TYPE, TransactionType.TYPE_TAKE_QUIZ)
                    }
                }

        /**
         * Same arguments as takeQuiz, with the result mode selected; a null submission also ends
         * in the error view.
         */
        @JvmStatic
        fun viewResult(quiz: Quiz, quizSubmission: QuizSubmission?) =
                QuizFragment().apply quizFragment@{
                    arguments = Bundle().apply {
                        CacheHelper.putParcelCache(this, this@quizFragment, QUIZ_KEY, quiz)
                        CacheHelper.putParcelCache(this, this@quizFragment, QUIZ_SUBMISSION_KEY, quizSubmission)
                        putSerializable(TYPE, TransactionType.TYPE_VIEW_RESULT)
                    }
                }
    }
}
