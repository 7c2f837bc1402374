/*
 * Collects the settings for assigning an existing quiz content (due date, optional schedule, time
 * limit, recipients and several on/off options), then creates the quiz through the network
 * service. State lives in the member fields. onCreate fills them from saved state or from the
 * arguments built by newInstance, and onSaveInstanceState writes them back under the same keys.
 * onViewCreated wires the rows to picker activities, whose results arrive in onActivityResult
 * under the request codes below. The assign menu item runs createQuiz, which validates the fields
 * and then calls the API on an IO context. On success it notifies the hosting Listener and posts
 * bus events.
 */
package com.edmodo.app.page.todo.quiz

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.params.RecipientParams
import com.edmodo.app.page.common.DateTimePickerActivity
import com.edmodo.app.page.stream.recipients.SelectRecipientsActivity
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setTextColorResource
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.quiz_composer_fragment.*
import java.util.ArrayList
import java.util.Date

/**
 * Request codes tell apart the picker results handled in onActivityResult; the due date and
 * schedule pickers both return their value under the "date" extra.
 */
private const val REQUEST_CODE_DUE_DATE = 1501
private const val REQUEST_CODE_RECIPIENTS = 1502
private const val REQUEST_CODE_SCHEDULE_TIME = 1505

class QuizComposerFragment : BaseFragment() {
    private var mQuizContent: QuizContent? = null
    /**
     * Held in minutes while editing; createQuiz multiplies it by 60 and onViewCreated divides the
     * content value by 60, so a content value of 1800 shows as 30.
     */
    private var mTimeLimit: Long = 0
    private var mRecipients: List<BaseRecipient> = mutableListOf()
    private var mDueDate: Date? = null
    private var mStartAt: Date? = null
    private var mSchedule: Date? = null
    private var mLockAfterDue: Boolean = false
    private var mRandomOrder: Boolean = false
    /**
     * These three defaults match the fallback values read in onCreate, so a fresh instance and one
     * built only from arguments agree.
     */
    private var mSaveToGradebook: Boolean = true
    private var mShowResults: Boolean = true
    private var mShowScore: Boolean = true
    private var mListener: Listener? = null

    companion object {
        /**
         * Creates the new instance of `QuizComposerFragment`.
         *
         * @param quizContent The initially selected `QuizContent`.
         * @param recipient The initially selected recipient.
         * @return The `QuizComposerFragment`.
         */
        @JvmStatic
        fun newInstance(quizContent: QuizContent?, recipient: BaseRecipient?): QuizComposerFragment {
            // quiz_content is always put, even when null, while the recipients key is only present
            // when a recipient is given; onCreate falls back to an empty list when that key is
            // absent.
            return QuizComposerFragment().applyArguments {
                putParcelable("quiz_content", quizContent)
                if (recipient != null) {
                    putParcelableArrayList("recipients", arrayListOf(recipient))
                }
            }
        }
    }

    interface Listener {
        /**
         * Called after creating the quiz successfully.
         *
         * @param quiz The quiz item.
         */
        fun onAssignQuizSuccessfully(quiz: Quiz)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement Listener; otherwise the error is only logged, mListener stays
        // null and the success callback in createQuiz is silently skipped.
        if (context is Listener) {
            mListener = context
        }
        else {
            ExceptionLogUtil.log(
                    ClassCastException(
                            "$context must implement QuizComposerFragment.Listener"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        (savedInstanceState ?: arguments)?.run {
            mQuizContent = this.getParcelable("quiz_content")
            mRecipients = this.getParcelableArrayList<BaseRecipient>(
                    "recipients") ?: mutableListOf()
            mTimeLimit = this.getLong("time_limit")
            mDueDate = this.getSerializable("due_date") as? Date
            mSchedule = this.getSerializable("schedule") as? Date
            mLockAfterDue = this.getBoolean("lock_after_due")
            mSaveToGradebook = this.getBoolean("save_to_gradebook", true)
            mRandomOrder = this.getBoolean("random_order")
            mShowResults = this.getBoolean("show_results", true)
            mShowScore = this.getBoolean("show_score", true)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.quiz_composer_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All views are filled and all listeners are set only when quiz content exists; without it
        // the screen stays inert.
        mQuizContent?.let { content ->
            // Initializes the title
            editTextTitle?.setText(content.title)
            // The title comes from the quiz content and is read-only here.
            editTextTitle?.isEnabled = false

            // Sets due date
            linearLayoutDueDate?.setOnClickListener {
                ActivityUtil.startActivityForResult(
                        this,
                        DateTimePickerActivity.createIntent(mDueDate),
                        REQUEST_CODE_DUE_DATE)
            }

            scheduleContainer?.setOnClickListener {
                // The schedule picker gets the current schedule plus the start and due dates,
                // presumably as bounds for the picker.
                val date = DateTimePickerActivity.createIntent(
                        mSchedule,
                        mStartAt,
                        mDueDate)
                ActivityUtil.startActivityForResult(
                        this,
                        date,
                        REQUEST_CODE_SCHEDULE_TIME)
            }

            btmCloseScheduled?.setOnClickListener {
                // Clearing the schedule reverts to sending now; areFieldsValidated then skips both
                // schedule checks.
                mSchedule = null
                tvSchedule?.setText(R.string.send_now)
                btmCloseScheduled?.visibility = View.GONE
            }

            // Updates recipients.
            linearLayoutRecipients?.setOnClickListener {
                ActivityUtil.startActivityForResult(
                        this,
                        SelectRecipientsActivity.createIntent(
                                ShareType.ALL,
                                mRecipients,
                                false,
                                false,
                                "owner,co_teacher"),
                        REQUEST_CODE_RECIPIENTS)
            }

            // Overwrites mTimeLimit from the content, including after a restore from saved state.
            mTimeLimit = content.timeLimit / 60
            etTimeLimit?.run {
                this.setText(mTimeLimit.toString())
                this.addTextChangedListener(object : TextWatcherAdapter {
                    override fun afterTextChanged(s: Editable?) {
                        // Text that is not a number, or an empty field, becomes 0, which
                        // areFieldsValidated rejects. Each edit also resets the red error colours
                        // set by that check.
                        mTimeLimit = s?.toString()?.toLongOrNull() ?: 0L
                        etTimeLimit?.setTextColorResource(R.color.secondary_text)
                        tvTimeLimitLabel?.setTextColorResource(R.color.secondary_text)
                    }
                })
            }
            textViewNumOfQuestions?.text = content.numOfQuestions.toString()

            textViewTotalPoints?.text = content.totalPoints.toString()

            //Lock After Due Date
            scLockAfterDueDate?.isChecked = mLockAfterDue
            llLockAfterDueDate?.setOnClickListener {
                mLockAfterDue = !mLockAfterDue
                scLockAfterDueDate?.isChecked = mLockAfterDue
            }

            //Save To Gradebook
            scSaveToGradebook?.isChecked = mSaveToGradebook
            linearLayoutSaveToGradebook?.setOnClickListener {
                mSaveToGradebook = !mSaveToGradebook
                scSaveToGradebook?.isChecked = mSaveToGradebook
            }

            //Randomize questions order
            scRandomizeQuestions?.isChecked = mRandomOrder
            linearLayoutRandomOrder?.setOnClickListener {
                mRandomOrder = !mRandomOrder
                scRandomizeQuestions?.isChecked = mRandomOrder
            }

            //Show Score
            linearLayoutShowScore?.setOnClickListener {
                //如果显示分析被选中了 则显示分数不可改 默认为被选中
                mShowScore = !mShowScore || mShowResults
                setShowScore()
            }

            //Show Result
            scShowResults?.isChecked = mShowResults
            linearLayoutShowResults?.setOnClickListener {
                mShowResults = !mShowResults
                // Turning results on forces score on; turning results off leaves score as it was,
                // e.g. score=false and results becoming true gives false||true = true.
                mShowScore = mShowScore || mShowResults
                setShowScore()
                scShowResults?.isChecked = mShowResults
            }

            // Applies the restored or default state to the views before any click happens.
            setShowScore()
            setDueDate()
            setRecipients()
            if (mSchedule != null) {
                tvSchedule?.text = DateUtil.getDateTimeString(mSchedule)
                btmCloseScheduled?.visibility = View.VISIBLE
            }
        }
    }

    private fun setShowScore() {
        scShowScore?.isChecked = mShowScore
        // The score row and its switch are locked whenever results are shown, matching the rule
        // enforced in the click handlers above.
        linearLayoutShowScore?.isEnabled = mShowResults.not()
        scShowScore?.isEnabled = mShowResults.not()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.timeline_item_creation_menu, menu)
        // Reuses a shared creation menu, relabelling its create item as assign and hiding the edit
        // item.
        menu.findItem(R.id.mnuCreateItem).setTitle(R.string.assign)
        menu.findItem(R.id.mnuEditItem).apply {
            this.isVisible = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.mnuCreateItem -> {
                createQuiz()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_DUE_DATE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A result without a date extra sets mDueDate to null, so the label falls back
                    // to the set-date prompt.
                    mDueDate = data?.getSerializableExtra("date") as? Date
                    setDueDate()
                }
            }

            REQUEST_CODE_RECIPIENTS -> {
                if (resultCode == Activity.RESULT_OK) {
                    mRecipients = data?.getParcelableArrayListExtra<BaseRecipient>(
                            "recipients") ?: mutableListOf()
                    // The picker's list replaces the current recipients entirely rather than
                    // adding to them.
                    setRecipients()
                }
            }

            REQUEST_CODE_SCHEDULE_TIME -> {
                if (resultCode == Activity.RESULT_OK) {
                    mSchedule = data?.getSerializableExtra("date") as? Date
                    // Unlike the close button's handler, a returned schedule shows the formatted
                    // date and makes the close button visible.
                    tvSchedule?.text = DateUtil.getDateTimeString(mSchedule)
                    btmCloseScheduled?.visibility = View.VISIBLE
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * @see BaseFragment.getTitle
     */
    override fun getTitle(): String {
        return getString(R.string.assign_quiz)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            this.putParcelable("quiz_content", mQuizContent)
            // Copied into an ArrayList because putParcelableArrayList needs that concrete type,
            // while mRecipients is declared as a List.
            this.putParcelableArrayList("recipients", ArrayList<BaseRecipient>(mRecipients))
            this.putLong("time_limit", mTimeLimit)
            this.putSerializable("due_date", mDueDate)
            this.putSerializable("schedule", mSchedule)
            this.putBoolean("lock_after_due", mLockAfterDue)
            this.putBoolean("save_to_gradebook", mSaveToGradebook)
            this.putBoolean("random_order", mRandomOrder)
            this.putBoolean("show_results", mShowResults)
            this.putBoolean("show_score", mShowScore)
        }
        super.onSaveInstanceState(outState)
    }

    //==============================================================================================
    //For Private Methods
    //==============================================================================================

    /**
     * Sets due date.
     */
    private fun setDueDate() {
        textViewDueDate?.apply {
            // When the formatted date text is empty, the set-date prompt is shown instead.
            this.text = DateUtil.getDateTimeString(mDueDate).ifEmpty {
                getString(R.string.set_date)
            }
        }
    }

    /**
     * Updates recipients.
     */
    private fun setRecipients() {
        if (mRecipients.isNotEmpty()) {
            textViewNumOfRecipients?.text = mRecipients.size.toString()
        }
        else {
            // An empty recipient list clears the count text instead of showing "0".
            textViewNumOfRecipients?.text = null
        }
    }

    /**
     * Creates quiz.
     */
    private fun createQuiz() {
        // Nothing is sent unless every check passes; each failing check has already shown its own
        // toast.
        if (areFieldsValidated()) {
            launchUI {
                try {
                    // The finally block below hides this indicator whether the request returns or
                    // throws.
                    showWaitIndicator(false)

                    // The network call runs on the IO context; the code after it resumes on the UI
                    // coroutine started by launchUI.
                    val quiz = withIO {
                        OneAPI.getService().createQuiz(
                                mQuizContent?.id ?: 0,
                                mDueDate,
                                mSchedule,
                                mTimeLimit * 60,
                                RecipientParams.create(mRecipients),
                                mLockAfterDue,
                                mSaveToGradebook,
                                mRandomOrder,
                                mShowResults,
                                mShowScore)
                    }

                    // A null quiz counts as failure: only a toast is shown and no listener call or
                    // events happen.
                    if (quiz != null) {
                        mListener?.onAssignQuizSuccessfully(quiz)
                        ToastUtil.showShort(R.string.quiz_successfully_created)

                        // Post event
                        val recipientIds = quiz.recipients?.groups
                        if (!recipientIds.isNullOrEmpty()) {
                            // Null groups and groups with null ids are dropped; the count-changed
                            // event is posted only if at least one id is left.
                            val ids = recipientIds.mapNotNull { it?.id }
                                    .takeIf { it.isNotEmpty() }
                            if (ids != null) {
                                EventBusUtil.post(
                                        SubscribeEvent.UpcomingCountChanged(ids))
                            }
                        }
                        // Posted for every created quiz, regardless of whether any group ids were
                        // found.
                        EventBusUtil.post(SubscribeEvent.QuizOpr(1, quiz))
                    }
                    else {
                        ToastUtil.showShort(R.string.error_general)
                    }
                }
                finally {
                    hideWaitIndicator()
                }
            }
        }
    }

    /**
     * Verifies the fields before creating assignment.
     *
     * @return `true` If the fields are validated, otherwise `false`.
     */
    private fun areFieldsValidated(): Boolean {
        //Checks due date.
        if (mDueDate == null) {
            // Checks run in a fixed order, due date first, and stop at the first failure, so the
            // user sees one error message at a time.
            ToastUtil.showShort(R.string.no_due_date_message)
            return false
        }

        //Checks schedule
        if (mSchedule != null && mSchedule!!.after(mDueDate)) {
            ToastUtil.showShort(R.string.quiz_schedule_should_before_due)
            return false
        }

        //Checks schedule
        if (mSchedule != null && mStartAt != null && mSchedule!!.before(mStartAt)) {
            ToastUtil.showShort(R.string.quiz_schedule_should_after_start)
            return false
        }

        //Check time limit
        if (mTimeLimit <= 0) {
            ToastUtil.showShort(R.string.time_limit_less_than_zero)
            tvTimeLimitLabel?.setTextColorResource(R.color.core_red)
            etTimeLimit?.setTextColorResource(R.color.core_red)
            etTimeLimit?.requestFocus()
            return false
        }else if (mTimeLimit > 24 * 60) {
            ToastUtil.showShort(R.string.time_limit_exceed_error_message)
            tvTimeLimitLabel?.setTextColorResource(R.color.core_red)
            etTimeLimit?.setTextColorResource(R.color.core_red)
            etTimeLimit?.requestFocus()
            return false
        }

        //Checks recipients.
        if (mRecipients.size == 0) {
            ToastUtil.showShort(R.string.no_recipients_message)
            return false
        }

        return true
    }
}
