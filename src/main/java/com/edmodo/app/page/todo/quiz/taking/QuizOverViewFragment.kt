/*
 * Shows a quiz overview panel inside a bottom sheet. It holds the question list, the current
 * position, previous and forward arrows, points, the answered count and a submit control, and the
 * TransactionType given to newInstance decides which of these appear. onCreate reads the arguments
 * or saved state, builds a QuizSubmitter for the quiz id and registers itself as its listener. The
 * target fragment receives navigation, expand and submit requests through
 * QuizOverViewFragmentListener. The host calls the QuizStateListener methods, and when the sheet
 * is fully expanded the fragment submits pending answers and refreshes the list and points.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.datastructure.quizzes.QuizAnswer
import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.app.model.datastructure.quizzes.QuizSubmissionStatus
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.todo.quiz.QuizStateListener
import com.edmodo.app.page.todo.quiz.TransactionType
import com.edmodo.app.page.todo.quiz.taking.QuizSubmitter.QuizSubmitAllListener
import com.edmodo.app.page.todo.quiz.taking.QuizSubmitter.QuizSubmitterListener
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.util.cache.CacheHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.layout_quiz_overview_fragment.*
import java.text.DecimalFormat
import kotlin.math.min

class QuizOverViewFragment: BaseFragment(), QuizOverViewAdapter.QuizOverViewAdapterListener, QuizSubmitAllListener, QuizSubmitterListener,
    QuizStateListener {
    companion object {
        /**
         * Type, submission and quiz id go straight into the arguments, but the grade goes through
         * CacheHelper keyed to this fragment. The keys must match the ones read in onCreate and
         * written in onSaveInstanceState.
         */
        fun newInstance(
            type: TransactionType,
            quizId: Long,
            grade: Grade?,
            quizSubmission: QuizSubmission?
        ): QuizOverViewFragment {
            val quizOverViewFragment = QuizOverViewFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            bundle.putParcelable("quiz_submission", quizSubmission)
            bundle.putLong("quiz_id", quizId)
            CacheHelper.putParcelCache(bundle, quizOverViewFragment, "grade", grade)
            quizOverViewFragment.arguments = bundle

            return quizOverViewFragment
        }
    }

    interface QuizOverViewFragmentListener {
        fun onQuestionItemClick(index: Int)
        fun onClickQuizOverviewTitle()
        fun doSubmitQuiz()
        fun expandQuizOverview()
        fun quizPrevious()
        fun quizForward()
    }

    private var type = TransactionType.TYPE_DEFAULT
    private var quizId: Long = 0
    private var grade: Grade? = null
    private var quizSubmission: QuizSubmission? = null
    /**
     * Created in onCreate, so code that may run before then checks isInitialized first.
     */
    private lateinit var quizSubmitter: QuizSubmitter
    private var adapter: QuizOverViewAdapter? = null
    /**
     * Set from setQuizPoints' needUseUserScore; only when true does the submit-all callback in
     * submitAll rewrite tvPoints.
     */
    private var showGrade: Boolean = false
    private var notifyAfterSubmitAll: QuizSubmitAllListener? = null
    /**
     * Formats with at most two fraction digits, so 7.5 gives "7.5", 3.333 gives "3.33" and 10.0
     * gives "10".
     */
    private val format: DecimalFormat by lazy {
        DecimalFormat("##.##")
    }
    private var listener: QuizOverViewFragmentListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (savedInstanceState ?: arguments)?.let {
            // Saved state is used in preference to the original arguments when present. A missing
            // type falls back to TYPE_DEFAULT and a missing id to 0.
            type = it.getSerializable("type") as? TransactionType ?:
                TransactionType.TYPE_DEFAULT
            quizId = it.getLong("quiz_id", 0L)
            grade = CacheHelper.getParcelCache(it, "grade") as Grade?
            quizSubmission = it.getParcelable("quiz_submission")
        }

        // Built only after quizId is read, so the submitter matches the restored id; registering
        // this fragment routes stash and update callbacks here.
        quizSubmitter = QuizSubmitter.newInstance(quizId)
        quizSubmitter.addListener(this)

        // Only targetFragment is checked. If it does not implement the interface, the error is
        // logged rather than thrown, and every listener call below becomes a no-op.
        if (targetFragment is QuizOverViewFragmentListener) {
            listener = targetFragment as QuizOverViewFragmentListener
        } else {
            ExceptionLogUtil.log(
                IllegalArgumentException(
                    "The parent fragment of QuizOverViewFragment should be implemented QuizOverViewFragmentListener"))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_quiz_overview_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Take-quiz shows submit only; view-result shows points with the user score and the
        // answered count; preview shows the total points only. Other types leave the layout's
        // defaults.
        when (type) {
            TransactionType.TYPE_TAKE_QUIZ -> {
                setSubmitQuiz(true)
                setQuizPoints(false, false)
                setAnswerCount(false)
            }
            TransactionType.TYPE_VIEW_RESULT ->{
                setSubmitQuiz(false)
                setQuizPoints(true, true)
                setAnswerCount(true)
            }
            TransactionType.TYPE_QUIZ_PREVIEW -> {
                setSubmitQuiz(false)
                setQuizPoints(true, false)
                setAnswerCount(false)
            }
            else -> {
            }
        }

        rvQuestionList.layoutManager = LinearLayoutManager(context)

        adapter = QuizOverViewAdapter(type, this@QuizOverViewFragment, quizSubmitter)

        rvQuestionList.adapter = adapter
        // With no item animator, rows redraw without change animations whenever the adapter data
        // is reset.
        rvQuestionList.itemAnimator = null

        imageviewForward.setImageResource(
            if (type == TransactionType.TYPE_TAKE_QUIZ){
                R.drawable.ic_svg_arrow_right_circle_blue
            } else {
                R.drawable.svg_ic_right_arrow_2_grey
            })

        textviewCollapsedSubmit.setOnClickListener{
            listener?.expandQuizOverview()
        }

        imageviewPrevious.setOnClickListener{
            listener?.quizPrevious()
        }

        imageviewForward.setOnClickListener{
            listener?.quizForward()
        }

        // Runs after the views are bound because it sets their text and visibility.
        initQuizPosition()

        relativeLayoutTitle.setOnClickListener{
            listener?.onClickQuizOverviewTitle()
        }
    }

    fun initQuizPosition(){
        val quizQuestions = quizSubmitter.quizQuestions
        // Starts at the first question. With no questions the total is 0, so the position text is
        // cleared, the previous arrow hides and the forward arrow stays visible.
        quizPositionChange(0, quizQuestions?.size ?: 0)
    }

    override fun quizPositionChange(position: Int, totalCount: Int) {
        // Skipped while the fragment is not added, since every update below touches its views.
        if (!this.isAdded) return

        setCurrentQuestionText(position, totalCount)
        setPreviousForward(position, totalCount)
        setSubmitBtnState(position, totalCount)
    }

    override fun quizOverviewSliding(ratio: Float) {
        if (!this.isAdded) return

        // The expanded title reaches full opacity after the first fifth of the slide. For example,
        // ratio 0.1 gives alpha 0.5 and any ratio of 0.2 or more gives 1, while the collapsed
        // title fades by the same amount.
        val alpha = min(5 * ratio, 1F)
        if (ratio > 0) {
            relativeLayoutExpandedTitle.visibility = View.VISIBLE
            relativeLayoutExpandedTitle.alpha = alpha
        } else {
            relativeLayoutExpandedTitle.visibility = View.GONE
        }

        constraintQuizOverviewCollapsedTitle.alpha = 1 - alpha
    }

    override fun onQuizOverviewStateChanged(newState: Int) {
        // Only the fully expanded state refreshes points and pushes pending answers.
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            updateViewResultTitle()
            submitAll()
        }
    }

    private fun submitAll() {
        if (!this::quizSubmitter.isInitialized) return

        notifyAfterSubmitAll = object : QuizSubmitAllListener {
            override fun onAllSubmitsFinished(anySubmitsFailed: Boolean) {
                adapter?.resetData()

                if (showGrade) {
                    view?.findViewById<TextView>(R.id.tvPoints)?.let {
                        // A null adapter yields null, which is not false, so the regular points
                        // string is chosen.
                        val key = if (adapter?.getGraded() == false) {
                            R.string.quiz_point_not_fully_graded
                        } else {
                            R.string.quiz_question_points_view_result
                        }
                        it.text = getString(key, format.format(adapter?.getUserScore()), format.format(adapter?.getTotalScore()))
                    }
                }
            }
        }
        quizSubmitter.submitAll(notifyAfterSubmitAll)
    }

    private fun updateViewResultTitle() {
        // Only view-result recomputes its points here, picking up the grade or the user answers as
        // they now stand.
        if (type == TransactionType.TYPE_VIEW_RESULT){
            setQuizPoints(true, true)
        }
    }

    private fun setCurrentQuestionText(position: Int, totalCount: Int) {
        textviewQuestionPosition.text =
            if (position < 0 || totalCount <= position) {
                null
            } else {
                getString(R.string.x_of_x, position + 1, totalCount)
            }
    }

    private fun setSubmitBtnState(position: Int, totalCount: Int) {
        // The collapsed submit appears only on the last question in take mode, for example
        // position 4 with total 5.
        if (type == TransactionType.TYPE_TAKE_QUIZ && (position + 1) == totalCount) {
            textviewCollapsedSubmit.visibility = View.VISIBLE
        } else {
            textviewCollapsedSubmit.visibility = View.GONE
        }
    }

    private fun setPreviousForward(position: Int, totalCount: Int){
        // The forward arrow hides on the last question and the previous arrow hides on the first,
        // or on a negative position.
        if (position + 1 == totalCount) {
            imageviewForward.visibility = View.GONE
        } else {
            imageviewForward.visibility = View.VISIBLE
        }

        if (position <= 0) {
            imageviewPrevious.visibility = View.GONE
        } else {
            imageviewPrevious.visibility = View.VISIBLE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same keys as newInstance so onCreate can read either bundle.
        outState.putSerializable("type",type)
        outState.putLong("quiz_id", quizId)
        outState.putParcelable("quiz_submission", quizSubmission)
        CacheHelper.putParcelCache(outState, this, "grade", grade)
        super.onSaveInstanceState(outState)
    }

    override fun onQuestionItemClick(position: Int) {
        listener?.onQuestionItemClick(position)
    }

    /**
     * A stashed answer changes the adapter's data, so the rows are rebuilt.
     */
    override fun onAnswerStashed(position: Int) {
        // update adapter
        adapter?.resetData()
    }

    /**
     * Reached from the tvSubmit click, which passes this fragment to submitAll, and it closes the
     * wait indicator opened there. On success a dialog shows the not-fully-answered count and
     * confirming calls doSubmitQuiz; if any submit failed, only a toast is shown.
     */
    override fun onAllSubmitsFinished(anySubmitsFailed: Boolean) {
        hideWaitIndicator()
        if (!anySubmitsFailed) {
            AlertDialogFactory.showSubmitQuizDialog(activity, quizSubmitter.noFullAnsweredCount) { _, _ ->
                listener?.doSubmitQuiz()
            }
        } else {
            ToastUtil.showShort(R.string.error_general)
        }
    }

    private fun setSubmitQuiz(needSubmit: Boolean) {
        if (needSubmit) {
            tvSubmit?.setOnClickListener {
                showWaitIndicator(false)
                // Passing this fragment makes onAllSubmitsFinished below handle the result instead
                // of the expand-time callback.
                quizSubmitter.submitAll(this@QuizOverViewFragment)
            }
            tvSubmit?.visibility = View.VISIBLE
        } else {
            tvSubmit?.visibility = View.GONE
        }
    }

    private fun setQuizPoints(needShow: Boolean, needUseUserScore: Boolean) {
        showGrade = needUseUserScore
        if (needShow) {
            // Prefers the grade's total. If it is missing or unparsable, the total is the sum of
            // each question's first answer points with missing values counted as 0, so first
            // answers worth 2, 3 and none give 5.
            var totalScore = grade?.gradeTotal?.toDoubleOrNull()
            if (totalScore == null) {
                val quizQuestions = quizSubmitter.quizQuestions
                totalScore = quizQuestions?.fold(0.0, { total, question ->
                    total + (question?.answers?.getOrNull(0)?.points ?: 0.0)
                })
            }

            val totalScoreStr = format.format(totalScore ?: 0.0)
            if (needUseUserScore) {
                // Likewise prefers the grade's score and otherwise sums the points of the user's
                // answers, treating a null answer or null points as 0.
                var userScore = grade?.gradeScore?.toDoubleOrNull()
                if (userScore == null) {
                    val userAnswers = quizSubmitter.quizUserAnswers
                    userScore = userAnswers?.fold(0.0, { total, userAnswer ->
                        total + (userAnswer?.points ?: 0.0)
                    })
                }
                val userScoreStr = format.format(userScore ?: 0.0)
                // A submission still awaiting grading uses the not-fully-graded wording with the
                // same two numbers.
                if (quizSubmission?.status == QuizSubmissionStatus.STATUS_NOT_GRADED) {
                    tvPoints?.text = getString(R.string.quiz_point_not_fully_graded, userScoreStr, totalScoreStr)
                } else {
                    tvPoints?.text = getString(R.string.quiz_question_points_view_result, userScoreStr, totalScoreStr)
                }
            } else {
                tvPoints?.text = getString(R.string.quiz_question_points_preview, totalScoreStr)
            }
            tvPoints?.visibility = View.VISIBLE
        } else {
            tvPoints?.visibility = View.GONE
        }
    }

    private fun setAnswerCount(needShow: Boolean) {
        if (needShow) {
            val quizQuestions = quizSubmitter.quizQuestions
            val totalCount = quizQuestions?.size ?: 0
            // For example, 10 questions with 3 not fully answered gives 7 answered. The plural
            // form is chosen by the total, not by the answered count.
            val answeredCount = totalCount - quizSubmitter.noFullAnsweredCount
            tvAnswerCount?.text = resources.getQuantityString(
                R.plurals.quiz_question_answer_count, totalCount, answeredCount, totalCount)
            tvAnswerCount?.visibility = View.VISIBLE
        } else {
            tvAnswerCount?.visibility = View.GONE
        }
    }

    // Required by QuizSubmitterListener; nothing to do here.
    override fun onAnswerUpdateSuccess(position: Int, userAnswer: QuizAnswer) {}
    override fun onAnswerUpdateError(position: Int, error: NetworkError) {}

}
