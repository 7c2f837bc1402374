/*
 * Base fragment for one quiz question page, which shows the question in take, result or preview
 * mode and leaves the mode-specific drawing to subclasses. onCreate reads its settings from saved
 * state or arguments, then gets a QuizSubmitter for the quiz id and registers itself as its
 * listener. onViewCreated fills the type label, the question text and the attachments from the
 * submitter's question at this page's position. requestData picks the abstract show method and the
 * teacher comment. onPause submits the answer and onDestroy unregisters. A grade edited in
 * GradeActivity comes back through onActivityResult and redraws the points line.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.quizzes.QuizAnswer
import com.edmodo.app.model.datastructure.quizzes.QuizQuestion
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.page.stream.detail.views.AttachmentsView
import com.edmodo.app.page.todo.quiz.GradeActivity
import com.edmodo.app.page.todo.quiz.TransactionType
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.setupMarkwon
import com.edmodo.library.core.LogUtil
import java.text.DecimalFormat

/**
 * Request code that onActivityResult matches to recognise the result of the grade screen started
 * from the "add grade" link.
 */
private const val REQUEST_EDIT_GRADE = 1504

/**
 * These keys are written by BaseData.toBundle and onSaveInstanceState and read back in onCreate,
 * so a new field needs an entry in all three places.
 */
private const val BASE_KEY_TYPE = "type"
private const val BASE_KEY_SUBMITTER_ID = "submitter_id"
private const val BASE_KEY_SUBMITTER_NAME = "submitter_name"
private const val BASE_KEY_QUIZ_ID = "quiz_id"
private const val BASE_KEY_QUIZ_CREATOR_ID = "quiz_creator_id"
private const val BASE_KEY_SHOW_FULL_RESULT = "show_results"
private const val BASE_KEY_SUBMISSION_STATUS = "submission_status"
private const val BASE_KEY_POSITION = "position"

abstract class QuizQuestionBaseFragment : BaseFragment(), QuizSubmitter.QuizSubmitterListener {
    protected var transactionType: TransactionType = TransactionType.TYPE_DEFAULT
    protected var position: Int = 0
    protected lateinit var quizSubmitter: QuizSubmitter

    private var quizCreatorId: Long = 0
    private var quizId: Long = 0
    private var showFullResult: Boolean = false
    private var submitterId: Long = 0
    private var submitterName: String? = null
    /**
     * onCreate overwrites this whenever a bundle exists, and getInt gives 0 for a missing key. So
     * 400 remains only when both saved state and arguments are null.
     */
    private var submissionStatus: Int = 400

    /**
     * Holds the page settings in one value; toBundle writes them under the same keys onCreate
     * reads, so its result can serve as the fragment arguments.
     */
    data class BaseData(
            val transactionType: TransactionType,
            val submitterId: Long = 0,
            val submitterName: String? = null,
            val quizId: Long,
            val quizCreatorId: Long,
            val showFullResult: Boolean,
            val submissionStatus: Int,
            val position: Int
    ) {
        fun toBundle(): Bundle = Bundle().also {
            it.putSerializable(BASE_KEY_TYPE, transactionType)
            it.putLong(BASE_KEY_SUBMITTER_ID, submitterId)
            it.putString(BASE_KEY_SUBMITTER_NAME, submitterName)
            it.putLong(BASE_KEY_QUIZ_ID, quizId)
            it.putLong(BASE_KEY_QUIZ_CREATOR_ID, quizCreatorId)
            it.putBoolean(BASE_KEY_SHOW_FULL_RESULT, showFullResult)
            it.putInt(BASE_KEY_SUBMISSION_STATUS, submissionStatus)
            it.putInt(BASE_KEY_POSITION, position)
        }
    }

    /**
     * Read again on every access, so it follows the submitter's current list; null when the list
     * is null or the position is past its end.
     */
    protected val quizQuestion: QuizQuestion?
        get() = quizSubmitter.quizQuestions
                ?.getOrNull(position)

    protected val quizUserAnswer: QuizAnswer?
        get() = quizSubmitter.getQuizUserAnswer(position)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState ?: arguments)?.run {
            transactionType = getSerializable(BASE_KEY_TYPE) as? TransactionType ?: TransactionType.TYPE_DEFAULT
            submitterId = getLong(BASE_KEY_SUBMITTER_ID, 0)
            submitterName = getString(BASE_KEY_SUBMITTER_NAME)
            quizId = getLong(BASE_KEY_QUIZ_ID, 0)
            quizCreatorId = getLong(BASE_KEY_QUIZ_CREATOR_ID)
            showFullResult = getBoolean(BASE_KEY_SHOW_FULL_RESULT)
            submissionStatus = getInt(BASE_KEY_SUBMISSION_STATUS)
            position = getInt(BASE_KEY_POSITION)
        }

        // Must follow the bundle read, because quizId is only known afterwards; quizSubmitter is
        // lateinit, so any use before onCreate throws.
        quizSubmitter = QuizSubmitter.newInstance(quizId).also {
            it.addListener(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A subclass returns 0 when it has no type label, and the view is then left untouched.
        if (getQuestionTypeStringId() != 0) {
            requireView().findViewById<TextView>(R.id.textviewQuestionType)?.setText(
                    getQuestionTypeStringId()
            )
        }

        // The question text is preferred, with the instructions as fallback; a missing question
        // passes null to setupMarkwon.
        requireView().findViewById<TextView>(R.id.richtextviewQuestion)?.also { textView ->
            textView.setupMarkwon(
                    quizQuestion?.let { safeQuestion ->
                        safeQuestion.text ?: safeQuestion.instructions
                    }
            )
        }

        requireView().findViewById<AttachmentsView>(R.id.avAttachments)?.question = quizQuestion
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(BASE_KEY_TYPE, transactionType)
        outState.putLong(BASE_KEY_SUBMITTER_ID, submitterId)
        outState.putString(BASE_KEY_SUBMITTER_NAME, submitterName)
        outState.putLong(BASE_KEY_QUIZ_ID, quizId)
        outState.putLong(BASE_KEY_QUIZ_CREATOR_ID, quizCreatorId)
        outState.putBoolean(BASE_KEY_SHOW_FULL_RESULT, showFullResult)
        outState.putInt(BASE_KEY_SUBMISSION_STATUS, submissionStatus)
        outState.putInt(BASE_KEY_POSITION, position)
        // Writes the same eight values that onCreate reads, so a recreated page gets the same
        // mode, position and submitter data.
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        //Submit the answer if need
        quizSubmitter.submitIfNeed(position)
        super.onPause()
    }

    override fun onDestroy() {
        // Pairs with addListener in onCreate, so the submitter stops calling back into a destroyed
        // fragment.
        quizSubmitter.removeListener(this)
        super.onDestroy()
    }

    /**
     * Shown only when the caller asks for it and the answer has a non-empty comment. Making the
     * ViewStub visible inflates it, which is why the avatar, name and content views can be found
     * only after that step. The avatar and name are hidden, so only the comment text shows.
     */
    private fun setTeacherComment(showTeacherComment: Boolean, userAnswer: QuizAnswer?) {
        if (showTeacherComment
                && !userAnswer?.comment.isNullOrEmpty()) {
            requireView().findViewById<ViewStub>(R.id.stubTeacherComment)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.ivTeacherCommentAvatar)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvTeacherName)?.text = ""
            requireView().findViewById<TextView>(R.id.tvTeacherName)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvTeacherCommentContent)
                    ?.text = userAnswer?.comment ?: ""
        } else {
            requireView().findViewById<ViewStub>(R.id.stubTeacherComment)?.visibility = View.GONE
        }
    }

    /**
     * Subclasses call this to draw the page for the current mode. A transactionType matched by no
     * branch, such as the default, draws nothing. Only the result mode asks for the teacher
     * comment.
     */
    protected fun requestData() {
        when (transactionType) {
            TransactionType.TYPE_TAKE_QUIZ -> {
                showTakeQuiz()
                setTeacherComment(false, quizUserAnswer)
            }
            TransactionType.TYPE_VIEW_RESULT -> {
                // Students get the full result view only when showFullResult is set, while
                // teachers always get it.
                if (showFullResult || Session.isTeacher()) {
                    showViewResult()
                } else {
                    showViewResultLimit()
                }
                setTeacherComment(true, quizUserAnswer)
            }
            TransactionType.TYPE_QUIZ_PREVIEW -> {
                showQuizPreview()
                setTeacherComment(false, quizUserAnswer)
            }
        }
    }

    @StringRes
    protected abstract fun getQuestionTypeStringId(): Int

    protected abstract fun showTakeQuiz()

    protected abstract fun showViewResult()

    protected abstract fun showViewResultLimit()

    protected abstract fun showQuizPreview()

    /**
     * Stashing an answer needs no change to the page.
     */
    override fun onAnswerStashed(position: Int) {
        // Not to deal with anything.
    }

    /**
     * A successful update needs no change to the page.
     */
    override fun onAnswerUpdateSuccess(position: Int, userAnswer: QuizAnswer) {
        // UI layer do not care that
    }

    override fun onAnswerUpdateError(position: Int, error: NetworkError) {
        // The callback carries the failing position, and only the page with that position logs the
        // error, shows the toast and records it.
        if (position == this.position) {
            LogUtil.e(error) { "failed submitting quiz answer" }
            NetworkErrorHandler.showToast(error)
            ExceptionLogUtil.log(error)
        }
    }

    /**
     * Draws the "earned out of total" line. The total comes from the first answer's points, or the
     * "unknown" string when that is missing. The quiz creator, as a teacher, gets an "add grade"
     * link when the submission status is 2 or 3 and the answer status is 4; other viewers see 0 in
     * that case. In every other case the earned points are shown.
     */
    fun setQuestionPoints(visible: Boolean,
                          quizQuestion: QuizQuestion?,
                          quizUserAnswer: QuizAnswer?) {
        if (visible) {
            // Example: first answer points 10.0 gives "10", and 2.5 gives "2.5".
            var totalPoint = quizQuestion
                    ?.answers
                    ?.getOrNull(0)
                    ?.points
                    ?.let { "${(it.pointString())}" }
                    ?: getString(R.string.unknown)

            // Status 4: the answer still waits for a grade
            if (listOf(3, 2)
                            .contains(submissionStatus)
                    && quizUserAnswer != null
                    && quizUserAnswer.statusInt == 4) {

                // Only a teacher who created the quiz can grade; any other viewer falls to the
                // plain "0 out of total" text below.
                if (Session.isTeacher() && Session.getCurrentUserId() == quizCreatorId) {
                    // Stays 0.0 when the question has no first answer, and is passed as the
                    // maximum to GradeActivity.
                    var totalPoints = 0.0
                    quizQuestion?.answers?.getOrNull(0)?.run {
                        totalPoints = points
                    }

                    requireView().findViewById<TextView>(R.id.textviewQuestionPoints)?.also { tv ->
                        tv.text = LinkUtil.linkifyString(
                                getString(R.string.x_out_of_y_points,
                                        getString(R.string.add_grade),
                                        totalPoint
                                ),
                                LinkifiedText(
                                        getString(R.string.add_grade),
                                        R.color.blue_text,
                                        false,
                                        View.OnClickListener {
                                            ActivityUtil.startActivityForResult(
                                                    this,
                                                    GradeActivity.createIntent(
                                                            quizUserAnswer.quizUserAnswersId,
                                                            totalPoints
                                                    ),
                                                    REQUEST_EDIT_GRADE
                                            )
                                        }
                                )
                        )
                    }

                    // Without LinkMovementMethod the clickable "add grade" span would not receive
                    // taps.
                    requireView().findViewById<TextView>(R.id.textviewQuestionPoints)?.also {
                        it.movementMethod = LinkMovementMethod.getInstance()
                    }

                } else {

                    requireView().findViewById<TextView>(R.id.textviewQuestionPoints)?.text =
                            getString(R.string.x_out_of_y_points,
                                    "0",
                                    totalPoint
                            )

                }
            } else {
                // An answer with no points counts as 0; for example, 1.333 points shows as "1.33".
                var earned = (quizUserAnswer?.points ?: 0.0).pointString()
                requireView().findViewById<TextView>(R.id.textviewQuestionPoints)?.text =
                        getString(R.string.x_out_of_y_points,
                                earned,
                                totalPoint
                        )
            }

            requireView().findViewById<TextView>(R.id.textviewQuestionPoints)?.visibility =
                    View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.textviewQuestionPoints)?.visibility =
                    View.GONE
        }
    }

    /**
     * Status 1 counts as correct and any other status, including a null answer, as incorrect. The
     * line names "you" when the submitter is the current user and the stored name otherwise. It is
     * hidden when not asked for or when that name is null or empty.
     */
    fun setAnswerCorrectStatus(visible: Boolean, userAnswer: QuizAnswer?) {
        val isCorrect = userAnswer?.statusInt == 1
        val answeredBy = if (submitterId == Session.getCurrentUserId()) {
            getString(R.string.you)
        } else {
            submitterName
        }
        requireView().findViewById<TextView>(R.id.textviewAnswerCorrectStatus)?.also { tv ->
            tv.visibility = if (visible && answeredBy.orEmpty()
                            .isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            tv.text = getString(
                    if (userAnswer?.statusInt == 1) {
                        R.string.who_answered_correctly
                    } else {
                        R.string.who_answered_incorrectly
                    },
                    answeredBy
            )
            tv.setTextColor(
                    if (isCorrect) {
                        ContextCompat.getColor(tv.context, R.color.quiz_answer_correct)
                    } else {
                        ContextCompat.getColor(tv.context, R.color.quiz_answer_incorrect)
                    }
            )
        }
    }

    /**
     * A result with this request code is applied whatever its resultCode. Missing data gives 0.0
     * points and status 4, so the answer reads as still waiting for a grade.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EDIT_GRADE) {
            quizUserAnswer?.points = data?.getDoubleExtra("points", 0.0) ?: 0.0
            quizUserAnswer?.resetStatus(data?.getIntExtra(
                    "status",
                    4
            ) ?: 4)
            // Redraws with the updated answer; any status other than 4 now leads to the
            // earned-points branch.
            setQuestionPoints(
                    true,
                    quizQuestion,
                    quizUserAnswer
            )
        }
    }

    companion object {
        /**
         * Formats points with pointFormat, so every points text uses the same rounding.
         */
        private fun Double.pointString(): String = pointFormat.format(this)

        private val pointFormat by lazy {
            // Allows at most two fraction digits and drops trailing zeros, so 3.0 gives "3" and
            // 2.456 gives "2.46"; the formatter is built once on first use.
            val df = DecimalFormat("##.##")
            df.isDecimalSeparatorAlwaysShown = false
            df
        }
    }
}
