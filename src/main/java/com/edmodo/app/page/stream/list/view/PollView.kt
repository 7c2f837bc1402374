/*
 * Renders a poll card as a vertical LinearLayout whose single inner container is rebuilt on every
 * setPoll call: a header with type icon and linkified question, then one body picked by the view
 * type (votable radio options, vote-share result bars, or plain option rows for the composer),
 * then a shared footer. The footer's look is driven by the status stored on the Poll object
 * itself, so the radio listener, the action button and initFooterView each write pollStatus and
 * then call switchPollFooterStatus to redraw. Votes, result taps and web links go to a
 * MessageCallback, while edit and delete in the composer go to a PollViewListener.
 */
package com.edmodo.app.page.stream.list.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.collection.SparseArrayCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.model.datastructure.stream.PollAnswer
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.core.kotlin.setOnClickListener

import java.text.NumberFormat
import java.util.Locale

/**
 * Must be bound through one of the public setPoll overloads; until then it shows only the empty
 * padded container created in init.
 */
class PollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    LinearLayout(context, attrs, defStyle) {

    /**
     * VIEW_* values pick the body and footer behaviour in setPoll and initFooterView; STATUS_*
     * values are stored in Poll.pollStatus and select a branch in switchPollFooterStatus, where
     * any other value leaves the footer as inflated.
     */
    companion object {
        const val VIEW_STREAM_TAKE_POLL = 0
        const val VIEW_STREAM_VIEW_RESULTS = 1
        const val VIEW_DETAIL_VOTE = 2
        const val VIEW_DETAIL_RESULTS = 3 // in detail page
        const val VIEW_COMPOSER = 4 // edit poll

        const val STATUS_VOTE_UNSELECTED = 0 // disable
        const val STATUS_VOTE_SELECTED = 1 // enable
        const val STATUS_VOTE_RESULT = 2 // no action area
        const val STATUS_VOTE_PROCESSING = 3 // to processing layout
        /**
         * Drawn the same as STATUS_VOTE_UNSELECTED: options enabled, submit disabled, disabled
         * footer background.
         */
        const val STATUS_VOTE_PROCESS_END = 4
    }

    /**
     * Used only by the composer overload; edit receives the bound poll, delete fires from the
     * action button labelled delete.
     */
    interface PollViewListener {
        fun onEditPollButtonClick(poll: Poll?)
        fun onDeletePollButtonClick()
    }

    /**
     * The same object the caller passed in; the view writes pollStatus and
     * userSelectedPollAnswerId on it, so those changes are visible to the caller and carry into
     * the next setPoll with that poll.
     */
    private var mPoll: Poll? = null

    /**
     * Maps answer id (as Int) to answer; filled only by the taker view, where each radio button's
     * id is that same Int so a checkedId can be looked up here.
     */
    private var mPollAnswerArray = SparseArrayCompat<PollAnswer>()

    /**
     * The answer the action button submits; null means no choice yet, and the click shows a toast
     * instead of voting.
     */
    private var mSelectedAnswer: PollAnswer? = null

    /**
     * A color resource id, not a color value; getClassColor resolves it when the message carries
     * no group color.
     */
    private var mDefaultClassColor = R.color.class_color_49

    /**
     * Holds every child built by setPoll; the outer layout keeps only this one child plus
     * horizontal padding.
     */
    private var mSubContainer: LinearLayout

    /**
     * These footer references are repointed by each initFooterView; switchPollFooterStatus acts on
     * whatever they currently hold, and null ones are skipped by the safe calls.
     */
    private var mFooterView: View? = null
    private var mEditButton: Button? = null
    private var mActionButton: Button? = null
    private var mActionButtonProgressBar: ProgressBar? = null

    /**
     * Set only by the taker view; setPollOptionsEnable accepts null so every footer status can
     * call it.
     */
    private var mRadioGroup: RadioGroup? = null
    private var mLayoutPollAction: ViewGroup? = null
    private var mTvVoteNumber: TextView? = null

    init {
        orientation = VERTICAL

        val padding = resources.getDimensionPixelSize(R.dimen.guide_spacing_6)
        setPadding(padding, 0, padding, 0)

        // The outer view has no vertical padding while this container has full padding, so the
        // bg_poll background wraps the content with inner spacing.
        mSubContainer = LinearLayout(context).apply {
            orientation = VERTICAL
            background = ContextCompat.getDrawable(context, R.drawable.bg_poll)
            layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)

            val containerPadding = resources.getDimensionPixelSize(R.dimen.guide_spacing_12)
            setPadding(containerPadding, containerPadding, containerPadding, containerPadding)
        }
        addView(mSubContainer)
    }


    /**
     * for a poll inside a message
     */
    fun setPoll(message: Message?, type: Int, messageCallback: MessageCallback?) {
        // A message whose content is not a Poll gives null here, and the card is drawn with the
        // generic header and an empty body.
        val poll = message?.content as? Poll
        setPoll(message, poll, type, messageCallback, null)
    }

    /**
     * for compose
     */
    fun setPoll(poll: Poll?, type: Int, pollViewListener: PollViewListener?) {
        // No message means default class color and no message callback, so link taps and votes are
        // not forwarded; clicks go to the listener instead.
        setPoll(null, poll, type, null, pollViewListener)
    }

    /**
     * State from the previous bind is reset and old children removed before building. The body
     * must be added before the footer because both go into one vertical container; a type outside
     * the VIEW_* values adds only the header.
     */
    private fun setPoll(
        message: Message?,
        poll: Poll?,
        type: Int,
        messageCallback: MessageCallback?,
        pollViewListener: PollViewListener?
    ) {
        mPoll = poll
        mSelectedAnswer = null
        mDefaultClassColor = R.color.class_color_49

        mSubContainer.removeAllViews()
        mPollAnswerArray.clear()

        initHeaderView(message, poll, messageCallback)

        when (type) {
            VIEW_STREAM_TAKE_POLL, VIEW_DETAIL_VOTE -> {
                initPollTakerView(message, poll, messageCallback)
                initFooterView(message, poll, type, messageCallback, pollViewListener)
            }

            VIEW_STREAM_VIEW_RESULTS, VIEW_DETAIL_RESULTS -> {
                initPollResultView(message, poll, messageCallback)
                initFooterView(message, poll, type, messageCallback, pollViewListener)
            }

            VIEW_COMPOSER -> {
                initPollOptionView(poll)
                initFooterView(message, poll, type, messageCallback, pollViewListener)
            }
        }
    }

    /**
     * Uses the first recipient group's hexColor when it is present and non-empty; a null at any
     * step of the chain, or an empty string, falls back to the default resource color.
     */
    private fun getClassColor(message: Message?): Int {
        var color = ContextCompat.getColor(context, mDefaultClassColor)
        message?.recipients?.groups?.getOrNull(0)?.hexColor?.let {
            if (it.isNotEmpty()) {
                color = Color.parseColor(it)
            }
        }
        return color
    }

    private fun initHeaderView(
        message: Message?,
        poll: Poll?,
        messageCallback: MessageCallback?
    ) {
        val headerView = LayoutInflater.from(context).inflate(
            R.layout.poll_header,
            this, false
        )

        val imageThumbnail =
            headerView.findViewById<ImageView>(R.id.imageViewThumbnail)
        val textPollTypeName =
            headerView.findViewById<TextView>(R.id.tvPollTypeName)
        val classColor: Int = getClassColor(message)

        // Only the exact string "wellness" gets the wellness label and icon; a null poll or any
        // other type gets the generic ones.
        when (poll?.pollType) {
            "wellness" -> {
                textPollTypeName.setText(R.string.poll_type_wellness)
                imageThumbnail.setImageResource(R.drawable.ic_poll_wellness)
            }
            else ->{
                textPollTypeName.setText(R.string.poll_type_poll)
                imageThumbnail.setImageResource(R.drawable.ic_poll)
            }
        }
        // The icon tile is filled with the class color, so each message's groups tint its own
        // header.
        imageThumbnail.setBackgroundColor(classColor)

        val textPollName =
            headerView.findViewById<TextView>(R.id.textViewPollName)
        wrapTextLink(textPollName, poll?.contentText, messageCallback)

        mSubContainer.addView(headerView)
    }

    private fun wrapTextLink(
        textView: TextView,
        text: String?,
        messageCallback: MessageCallback?
    ) {
        // Web URLs are styled blue and underlined; a tap forwards the view and matched text only
        // when both are non-null.
        val webRule = LinkifiedRule(
            Patterns.WEB_URL,
            R.color.core_blue,
            isBold = false,
            isUnderline = true,
            object : LinkifiedRule.OnTextClickClickListener {
                override fun onTextClick(view: View?, text: String?) {
                    if (view != null && text != null) {
                        messageCallback?.onPollWebLinkClick(view, text)
                    }
                }
            })

        val linkedText = LinkUtil.linkifyString(text, webRule)
        textView.text = linkedText
        // LinkMovementMethod is what makes the clickable spans react to taps inside the TextView.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initPollTakerView(
        message: Message?,
        poll: Poll?,
        messageCallback: MessageCallback?
    ) {
        val radioGroup = RadioGroup(context)
        radioGroup.orientation = VERTICAL

        // Null entries are dropped so that index and size below refer to the same filtered list.
        val pollAnswers = poll?.pollAnswers?.filterNotNull().orEmpty()

        pollAnswers.forEachIndexed { index, currentPollAnswer ->
            mPollAnswerArray.put(currentPollAnswer.id.toInt(), currentPollAnswer)

            val rbOptionView =
                radioGroup.inflate(R.layout.poll_taker_item)
            val rbOption = rbOptionView.findViewById<RadioButton>(R.id.radioButtonOption)

            // The button id equals the answer id as Int, which is how the group's checkedId maps
            // back into mPollAnswerArray.
            rbOption.id = currentPollAnswer.id.toInt()
            rbOption.tag = currentPollAnswer
            rbOption.text = currentPollAnswer.text
            rbOption.isClickable = true
            val answerId = currentPollAnswer.id

            // The option matching userSelectedPollAnswerId starts checked and becomes
            // mSelectedAnswer, so a selection made before a rebind survives it.
            if (mPoll != null && answerId == mPoll!!.userSelectedPollAnswerId) {
                mSelectedAnswer =
                    mPollAnswerArray[currentPollAnswer.id.toInt()]
                rbOption.isChecked = true
            } else {
                rbOption.isChecked = false
            }

            val layoutParams = RadioGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            // Every row but the last gets a bottom gap: with three answers, rows 0 and 1 get it
            // and row 2 does not.
            if (index < pollAnswers.size - 1) {
                layoutParams.bottomMargin =
                    resources.getDimensionPixelOffset(R.dimen.guide_spacing_8)
            }
            radioGroup.addView(rbOption, layoutParams)
        }

        // Attached only after all buttons are added, so the option pre-checked above does not fire
        // it while the footer views are not yet inflated. Each user choice records the answer id
        // on the poll, marks it selected and redraws the footer, which enables submit.
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                mSelectedAnswer = mPollAnswerArray[checkedId]
                mPoll?.run {
                    userSelectedPollAnswerId = checkedId.toLong()
                    pollStatus = STATUS_VOTE_SELECTED
                }
                switchPollFooterStatus(message, poll, messageCallback)
            }
        })

        radioGroup.isClickable = true

        mRadioGroup = radioGroup
        mSubContainer.addView(radioGroup)
    }


    private fun initPollResultView(
        message: Message?,
        poll: Poll?,
        messageCallback: MessageCallback?
    ) {
        val pollAnswers = poll?.pollAnswers?.filterNotNull().orEmpty()

        // Whole-number percent in the device locale, so 1 vote of 3 gives 0.333 and formats as
        // 33%.
        val percentInstance = NumberFormat.getPercentInstance(Locale.getDefault())
        percentInstance.maximumFractionDigits = 0

        pollAnswers.forEachIndexed { index, currentPollAnswer ->
            val itemView = inflate(R.layout.poll_result_item)
            val viewVoteProgress = itemView.findViewById<View>(R.id.viewMask)
            val ivCorrect = itemView.findViewById<ImageView>(R.id.ivCorrect)
            val layoutVoteStats = itemView.findViewById<LinearLayout>(R.id.layoutVoteStats)
            val textViewResult = itemView.findViewById<TextView>(R.id.textViewResults)
            val textViewResultPercentage = itemView.findViewById<TextView>(R.id.textViewResultsPercent)
            val textViewPollOption = itemView.findViewById<TextView>(R.id.textViewOption)
            textViewPollOption.text = currentPollAnswer.text

            val answerId = currentPollAnswer.id
            // The check mark follows userPollAnswerId, the recorded vote, rather than
            // userSelectedPollAnswerId used by the taker view.
            ivCorrect.visibility = if (poll != null && answerId == poll.userPollAnswerId) {
                View.VISIBLE
            } else {
                View.GONE
            }

            val votes: Int = currentPollAnswer.voteCount
            // A zero or missing total gives 0.0 instead of dividing by zero; otherwise 2 votes of
            // 8 gives 0.25.
            val totalVoteCount = poll?.totalVoteCount ?: 0
            val votesPercentage: Double =
                if (totalVoteCount > 0) {
                    (votes.toDouble()) / totalVoteCount
                } else {
                    0.0
                }

            // The plural form is chosen by votes, and votes is also the format argument.
            val votesText = resources.getQuantityString(
                R.plurals.num_votes_plural_without_points,
                votes, votes
            )
            val votesPercentageText = resources.getString(
                R.string.n_percentage,
                percentInstance.format(votesPercentage)
            )
            textViewResult.text = votesText
            textViewResultPercentage.text = votesPercentageText

            // Only the creator of a wellness poll sees blue, tappable stats, and the tap passes
            // this row's index; otherwise the text is gray and the listener and clickability are
            // cleared.
            if (needEmphasize(message, poll)) {
                textViewResult.setTextColor(
                    ContextCompat.getColor(context, R.color.core_blue)
                )
                textViewResultPercentage.setTextColor(
                    ContextCompat.getColor(context, R.color.core_blue)
                )
                layoutVoteStats.apply {
                    isClickable = true
                    setOnClickListener(2000L) {
                        messageCallback?.onPollStatResultClick(message, poll, index)
                    }
                }
            } else {
                textViewResult.setTextColor(
                    ContextCompat.getColor(context, R.color.gray_content_text)
                )
                textViewResultPercentage.setTextColor(
                    ContextCompat.getColor(context, R.color.gray_content_text)
                )
                layoutVoteStats.apply {
                    setOnClickListener(null)
                    isClickable = false
                }
            }

            // The bar's width becomes that fraction of its constraint width, so 0.25 fills a
            // quarter of the row; params of another type leave the width as inflated.
            val params = viewVoteProgress.layoutParams
            if (params is ConstraintLayout.LayoutParams) {
                params.matchConstraintPercentWidth = votesPercentage.toFloat()
            }

            // The bar is the class color at low alpha (see getResultItemColor) with rounded
            // corners, built fresh for each row.
            val color = getResultItemColor(getClassColor(message))
            val background = GradientDrawable()
            background.setColor(color)
            background.cornerRadius = resources.
                getDimensionPixelOffset(R.dimen.poll_item_bg_corner_size).toFloat()
            viewVoteProgress.background = background

            // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so the LinearLayout
            // container accepts it.
            val layoutParams = RadioGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            if (index < pollAnswers.size - 1) {
                layoutParams.bottomMargin =
                    resources.getDimensionPixelOffset(R.dimen.guide_spacing_8)
            }
            mSubContainer.addView(itemView, layoutParams)
        }
    }

    /**
     * True only when the message creator is the current session user and the poll type is
     * "wellness"; it gates blue, clickable stats both in result rows and in the footer vote count.
     */
    private fun needEmphasize(message: Message?, poll: Poll?): Boolean =
        (message?.creator?.id == Session.getCurrentUserId()) &&
                ("wellness" == poll?.pollType)

    /**
     * Composer preview: reuses the result row layout but sets only the option text, leaving bar
     * and stats as the layout defines them.
     */
    private fun initPollOptionView(poll: Poll?) {
        val pollAnswers = poll?.pollAnswers?.filterNotNull().orEmpty()

        pollAnswers.forEachIndexed { index, currentPollAnswer ->
            val itemView = inflate(R.layout.poll_result_item)
            val textViewPollOption =
                itemView.findViewById<TextView>(R.id.textViewOption)
            textViewPollOption.text = currentPollAnswer.text
            val layoutParams = RadioGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            if (index < pollAnswers.size - 1) {
                layoutParams.bottomMargin =
                    resources.getDimensionPixelOffset(R.dimen.guide_spacing_8)
            }
            mSubContainer.addView(itemView, layoutParams)
        }
    }

    private fun initFooterView(
        message: Message?,
        poll: Poll?,
        type: Int,
        messageCallback: MessageCallback?,
        pollViewListener: PollViewListener?
    ) {
        // A fresh footer is inflated on each bind and the fields repointed to it, so listeners
        // from an earlier bind are not reused.
        mFooterView = mSubContainer.inflate(R.layout.poll_footer)
        mEditButton = mFooterView?.findViewById(R.id.buttonEditPoll)
        mLayoutPollAction = mFooterView?.findViewById(R.id.layoutPollAction)
        mTvVoteNumber = mFooterView?.findViewById(R.id.tvVoteNumber)

        if (type == VIEW_COMPOSER) {
            mEditButton?.visibility = View.VISIBLE
            mEditButton?.setOnClickListener(2000L) {
                pollViewListener?.onEditPollButtonClick(poll)
            }
        } else {
            mEditButton?.visibility = View.GONE
        }

        mActionButton = mFooterView?.findViewById(R.id.buttonPollAction)
        // The branch is fixed by the type captured at bind time, while voting types read
        // mSelectedAnswer at click time and so submit whatever is checked then.
        mActionButton?.setOnClickListener(2000L) {
            when (type) {
                VIEW_COMPOSER -> {
                    pollViewListener?.onDeletePollButtonClick()
                }
                VIEW_DETAIL_VOTE, VIEW_STREAM_TAKE_POLL -> {
                    mSelectedAnswer?.let { answer ->
                        // switch footer view status as processing status
                        mPoll?.pollStatus = STATUS_VOTE_PROCESSING
                        switchPollFooterStatus(message, mPoll, messageCallback)

                        // Status is set and the footer redrawn into the spinner state before the
                        // callback runs.
                        messageCallback?.onPollVoteButtonClick(message, answer)
                    } ?: run {
                        ToastUtil.showShort(R.string.select_your_vote)
                    }
                }
                VIEW_DETAIL_RESULTS, VIEW_STREAM_VIEW_RESULTS -> {
                    // Only a MessageStreamCallback offers this action; with any other callback the
                    // button does nothing in result types.
                    if (messageCallback is MessageStreamCallback) {
                        messageCallback.onPollActionButtonClick(message)
                    }
                }
            }
        }

        mActionButtonProgressBar =
            mFooterView?.findViewById(R.id.progressBarActionButton)

        when (type) {
            VIEW_STREAM_TAKE_POLL, VIEW_DETAIL_VOTE -> {
                mPoll?.run {
                    // -1: derive the status from the user's answers
                    if (pollStatus == -1) {
                        // Both ids at 0 means neither a recorded vote nor a pending choice; any
                        // non-zero one counts as selected, including a vote already submitted.
                        if (userPollAnswerId == 0L && userSelectedPollAnswerId == 0L) {
                            pollStatus = STATUS_VOTE_UNSELECTED
                        } else {
                            pollStatus = STATUS_VOTE_SELECTED
                        }
                    }

                }
                switchPollFooterStatus(message, mPoll, messageCallback)
            }
            VIEW_STREAM_VIEW_RESULTS, VIEW_DETAIL_RESULTS -> {
                // Result types always overwrite the status, so a poll rebound as results drops any
                // voting status it held.
                mPoll?.pollStatus = STATUS_VOTE_RESULT
                switchPollFooterStatus(message, mPoll, messageCallback)
            }
            // The composer skips switchPollFooterStatus: it shows the action area with a delete
            // label and leaves the other footer widgets as the layout inflates them.
            VIEW_COMPOSER -> {
                mActionButton?.setText(R.string.delete)
                mLayoutPollAction?.visibility = View.VISIBLE
                mActionButton?.visibility = View.VISIBLE
            }
        }

        val params = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        params.topMargin = resources.getDimensionPixelSize(R.dimen.guide_spacing_12)
        // Added last so it follows the body, with a 12-step spacing gap above it.
        mSubContainer.addView(mFooterView,params)
    }

    /**
     * Applies one footer state from poll.pollStatus; a null poll or an unlisted status changes
     * nothing. Options are enabled in every listed state except processing.
     */
    private fun switchPollFooterStatus(
        message: Message?,
        poll: Poll?,
        messageCallback: MessageCallback?
    ) {
        when (poll?.pollStatus) {
            STATUS_VOTE_UNSELECTED -> {
                mFooterView?.background = ContextCompat.getDrawable(
                    context, R.drawable.bg_poll_submit_disable
                )
                setFooterWidgetVisible(mLayoutPollAction, true)
                setFooterWidgetVisible(mActionButton, true)
                setFooterWidgetVisible(mActionButtonProgressBar, false)
                setFooterWidgetVisible(mEditButton, false)
                setFooterWidgetVisible(mTvVoteNumber, false)

                setPollOptionsEnable(mRadioGroup, true)
                setActionButton(false, R.string.submit_vote)
            }
            // Unlike the unselected branch, this one leaves the footer background as it already
            // is.
            STATUS_VOTE_SELECTED -> {
                setFooterWidgetVisible(mLayoutPollAction, true)
                setFooterWidgetVisible(mActionButton, true)
                setFooterWidgetVisible(mActionButtonProgressBar, false)
                setFooterWidgetVisible(mEditButton, false)
                setFooterWidgetVisible(mTvVoteNumber, false)

                setPollOptionsEnable(mRadioGroup, true)
                setActionButton(true, R.string.submit_vote)
            }
            // Hides the action area and shows the total vote count, with its plural form chosen by
            // that total.
            STATUS_VOTE_RESULT -> {
                mFooterView?.setBackgroundColor(
                    ContextCompat.getColor(context, android.R.color.transparent)
                )
                setFooterWidgetVisible(mLayoutPollAction, false)
                setFooterWidgetVisible(mActionButton, false)
                setFooterWidgetVisible(mActionButtonProgressBar, false)
                setFooterWidgetVisible(mEditButton, false)
                setFooterWidgetVisible(mTvVoteNumber, true)

                setPollOptionsEnable(mRadioGroup, true)
                poll?.run {
                    val votes = totalVoteCount
                    mTvVoteNumber?.text = resources.getQuantityString(
                        R.plurals.num_votes_plural_without_points,
                        votes,
                        votes
                    )

                    // The footer tap passes index 0, unlike result rows, which pass their own
                    // index.
                    if (needEmphasize(message, poll)) {
                        mTvVoteNumber?.setTextColor(
                            ContextCompat.getColor(context, R.color.core_blue)
                        )
                        mTvVoteNumber?.apply {
                            isClickable = true
                            setOnClickListener(2000L) {
                                messageCallback?.onPollStatResultClick(
                                    message, poll, 0
                                )
                            }
                        }
                    } else {
                        mTvVoteNumber?.setTextColor(
                            ContextCompat.getColor(context, R.color.button_text_disabled)
                        )
                        mTvVoteNumber?.apply {
                            setOnClickListener(null)
                            isClickable = false
                        }
                    }
                }
            }
            // The only state that hides the action button and shows its progress bar; it also
            // disables every radio option so the choice cannot change while the vote is sent.
            STATUS_VOTE_PROCESSING -> {
                mFooterView?.background = ContextCompat.getDrawable(
                    context, R.drawable.bg_poll_submit_disable
                )
                setFooterWidgetVisible(mLayoutPollAction, true)
                setFooterWidgetVisible(mActionButtonProgressBar, true)
                setFooterWidgetVisible(mActionButton, false)
                setFooterWidgetVisible(mEditButton, false)
                setFooterWidgetVisible(mTvVoteNumber, false)

                setPollOptionsEnable(mRadioGroup, false)
            }
            // Same visible result as unselected: submit disabled, options enabled again.
            STATUS_VOTE_PROCESS_END -> {
                mFooterView?.background = ContextCompat.getDrawable(
                    context, R.drawable.bg_poll_submit_disable
                )
                setFooterWidgetVisible(mLayoutPollAction, true)
                setFooterWidgetVisible(mActionButton, true)
                setFooterWidgetVisible(mActionButtonProgressBar, false)
                setFooterWidgetVisible(mEditButton, false)
                setFooterWidgetVisible(mTvVoteNumber, false)

                setPollOptionsEnable(mRadioGroup, true)
                setActionButton(false, R.string.submit_vote)
            }
        }
    }

    private fun setFooterWidgetVisible(view: View?, isVisible: Boolean) {
        view?.isVisible = isVisible
    }

    private fun setPollOptionsEnable(radioGroup: RadioGroup?, isEnable: Boolean) {
        // A null group counts as zero children, so the loop does not run.
        val radioCount = radioGroup?.childCount ?: 0
        for (i in 0 until radioCount) {
            val child = radioGroup?.getChildAt(i)
            child?.isEnabled = isEnable
        }
    }

    /**
     * Sets enabled state and label together for every non-result, non-processing status.
     */
    private fun setActionButton(isEnable: Boolean, textId: Int) {
        mActionButton?.isEnabled = isEnable
        mActionButton?.setText(textId)
    }

    /**
     * Keeps the RGB bits and forces alpha to 0x33 (51 of 255, about 20%): 0xFF3366CC becomes
     * 0x333366CC. Infix and/or run left to right, so the mask applies before the or.
     */
    private fun getResultItemColor(classColor: Int): Int =
        classColor and 0x00ffffff or 0x33000000


}
