/*
 * Shows a fill-in-the-blank question as a flex layout of word text views and blank edit boxes, and
 * tracks the blanks' text in a map. The map is restored in onCreate, gets a "" entry for each
 * missing blank in initView, and takes typed text from each edit box's watcher. Typing then
 * stashes the trimmed answers through quizSubmitter. Each of the take, preview, view-result and
 * limited-result modes fills the blanks with setAnswer and builds numbered rows with
 * setComparisons. Map keys are the blanks' child indices in flowlayoutQustion, and every lookup
 * relies on that.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.quizzes.toFillInBlankWords
import com.edmodo.app.page.todo.quiz.TransactionType
import com.edmodo.app.util.setupMarkwon
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.core.kotlin.append
import com.edmodo.library.core.kotlin.getColor
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.core.kotlin.inflateToSize
import com.edmodo.library.core.kotlin.replaceWith
import com.edmodo.library.ui.util.UiUtil
import com.google.android.flexbox.FlexboxLayout
import kotlinx.android.synthetic.main.quiz_taking_fill_in_the_blank_fragment.view.*
import java.util.TreeMap
import kotlin.math.max

class FillInTheBlankQuestionFragment : QuizQuestionBaseFragment() {

    companion object {
        fun newInstance(baseData: QuizQuestionBaseFragment.BaseData): FillInTheBlankQuestionFragment {
            val fragment = FillInTheBlankQuestionFragment()
            fragment.arguments = baseData.toBundle()
            return fragment
        }
    }

    /**
     * Keys are child indices of blank edit boxes in flowlayoutQustion. For the words "I", "_____",
     * "go", "_____" the keys are 1 and 3. TreeMap keeps keys ascending, so the nth value is the
     * nth blank, and setAnswer and stashAnswer use that to pair values with choices by position.
     */
    private val answerMap = TreeMap<Int, String?>()
    override fun getQuestionTypeStringId() = R.string.fill_in_the_blank

    override fun getLayoutId() = R.layout.quiz_taking_fill_in_the_blank_fragment

    /**
     * The map is restored before the view is built, so initView's containsKey check keeps restored
     * text instead of resetting it to "". Non-Int keys are dropped, and values are stored as their
     * toString().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState?.getSerializable("answer_map") as? Map<*, *> ?: emptyMap<Any, Any>())
            .forEach { (key, value) ->
                if (key is Int) answerMap[key] = value?.toString()
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.richtextviewQuestion.replaceWith(view.flowlayoutQustion)
        view.textviewAnswerCorrectStatus.layoutParams =
            (view.textviewAnswerCorrectStatus.layoutParams as ViewGroup.MarginLayoutParams).apply {
                leftMargin = UiUtil.convertDpToPx(context, 24)
                rightMargin = UiUtil.convertDpToPx(context, 24)
            }
        super.onViewCreated(view, savedInstanceState)
        // Blank edit boxes are created here before requestData is called.
        initView()
        requestData()
    }

    private fun initView() {
        // A "\n" token makes the next added view start a new row.
        var isNewLine = false
        quizQuestion?.toFillInBlankWords()
            ?.forEach { word ->
                if (word == "_____") {
                    // childCount before the add equals the index addAnswerEditText gives the new
                    // box, so the key matches the box's child position.
                    if (!answerMap.containsKey(requireView().flowlayoutQustion.childCount))
                        answerMap[requireView().flowlayoutQustion.childCount] = ""
                    addAnswerEditText(requireView().flowlayoutQustion)
                } else {
                    if (word == "\n") {
                        isNewLine = true
                        return@forEach
                    }
                    addWordTextView(requireView().flowlayoutQustion, word)
                }
                // The flag applies to the view just added, which is the last child. Several "\n"
                // tokens in a row still give one break, because the flag is only set to true.
                if (isNewLine) {
                    (requireView().flowlayoutQustion.getChildAt(requireView().flowlayoutQustion.childCount - 1).layoutParams as? FlexboxLayout.LayoutParams)
                        ?.isWrapBefore = true
                    isNewLine = false
                }
            }
    }

    private fun addAnswerEditText(parent: ViewGroup) {
        // The index is captured once per box, so the watcher writes to the same key that initView
        // created.
        val index = parent.childCount
        val view = parent.inflate(R.layout.fill_in_blank_edit_box_item)
        val editText = view as EditText
        editText.tag = index
        editText.addTextChangedListener(object : TextWatcherAdapter {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typed text is recorded only while taking the quiz. Text set in other modes
                // leaves the map alone.
                if (transactionType == TransactionType.TYPE_TAKE_QUIZ) {
                    answerMap[index] = s.toString()
                    // For example, values ["a ", "b"] against saved choices ["a", "b"] trim to
                    // equal lists and nothing is stashed. A size mismatch always stashes.
                    val userAnswers = answerMap.values
                        .map { (it ?: "").trim() }
                    val rightAnswers = quizUserAnswer?.choices?.map { it ?: "" } ?: emptyList()
                    // Stash only when the answers differ from the ones already saved.
                    if (userAnswers.size != rightAnswers.size || userAnswers.mapIndexed { i, userAns ->
                            userAns == (rightAnswers.getOrNull(i) ?: "")
                        }.any { !it }) {
                        stashAnswer()
                    }
                }
            }
        })
        setStyle(editText, transactionType)
        parent.addView(view)
    }

    private fun setStyle(editText: EditText, transactionType: TransactionType) {
        // Take mode enables the box. Preview disables it but marks it activated, view result
        // disables it and clears activated, and any other type leaves the box unchanged.
        when (transactionType) {
            TransactionType.TYPE_TAKE_QUIZ -> {
                editText.isEnabled = true
            }
            TransactionType.TYPE_QUIZ_PREVIEW -> {
                editText.isEnabled = false
                editText.isActivated = true
            }
            TransactionType.TYPE_VIEW_RESULT -> {
                editText.isEnabled = false
                editText.isActivated = false
            }
            else -> {
            }
        }
    }

    private fun addWordTextView(parent: ViewGroup, word: String) {
        val index = parent.childCount
        val view = parent.inflate(R.layout.fill_in_blank_word_item) as TextView
        view.tag = index
        view.setupMarkwon(word)
        parent.addView(view)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The TreeMap is saved whole under the key that onCreate reads back.
        outState.putSerializable("answer_map", answerMap)
        super.onSaveInstanceState(outState)
    }

    /**
     * Boxes get the saved user choices without number prefixes. setComparisons with no arguments
     * is called with a size of 0.
     */
    override fun showTakeQuiz() {
        setQuestionPoints(false, null, null)
        setAnswer(quizUserAnswer?.choices)
        setAnswerCorrectStatus(false, null)
        setComparisons()
    }

    /**
     * No user choices are passed, so the current map values stay. With no rightChoices, every box
     * ends with isSelected false.
     */
    override fun showQuizPreview() {
        setQuestionPoints(true, quizQuestion, null)
        setAnswer(showIndex = true)
        val answer = quizQuestion?.answers?.getOrNull(0)?.choices
        if (answer != null) {
            // The answers label is shown only when the first answer has a choices list.
            requireView().textviewAnswerCorrectStatus.isVisible = true
            requireView().textviewAnswerCorrectStatus.text = resources.getString(R.string.answers)
        }
        setComparisons(
            rightChoices = answer,
            rightSpans = arrayOf(ForegroundColorSpan(requireView().allComparisonsContainer.getColor(R.color.black)))
        )
    }

    override fun showViewResult() {
        setQuestionPoints(true, quizQuestion, quizUserAnswer)
        val userAnswer = quizUserAnswer?.choices
        val answer = quizQuestion?.answers?.getOrNull(0)?.choices
        setAnswer(userChoices = userAnswer, rightChoices = answer, showIndex = true)
        setAnswerCorrectStatus(true, quizUserAnswer)
        // The list is built over the right answers' indices so both lists have equal length. A
        // missing or empty user answer becomes a fixed placeholder string. For example, answers
        // ["cat", "dog"] and user ["cat"] give rows "1. cat" and "2. <placeholder, struck> dog".
        setComparisons(
            userChoices = answer?.indices
                ?.map { userAnswer?.getOrNull(it) }
                ?.map {
                    if (it.isNullOrEmpty()) " \u25a1 "
                    else it
                },
            userSpans = arrayOf(
                StyleSpan(Typeface.BOLD),
                ForegroundColorSpan(requireView().allComparisonsContainer.getColor(R.color.quiz_answer_incorrect)),
                StrikethroughSpan(),
            ),
            rightChoices = answer,
            rightSpans = arrayOf(
                StyleSpan(Typeface.BOLD),
                ForegroundColorSpan(requireView().allComparisonsContainer.getColor(R.color.quiz_answer_correct)),
            )
        )
    }

    override fun showViewResultLimit() {
        // Shows take-mode content first, then restyles every blank as preview so none can be
        // edited.
        showTakeQuiz()
        answerMap.keys.forEach { key ->
            (requireView().flowlayoutQustion.getChildAt(key) as? EditText)?.let { editText ->
                setStyle(editText, TransactionType.TYPE_QUIZ_PREVIEW)
            }
        }
    }

    private fun setAnswer(userChoices: List<String>? = null, rightChoices: List<String>? = null, showIndex: Boolean = false) {
        if (userChoices != null)
            // Values are replaced in key order. Extra choices are ignored, and blanks without a
            // choice get "".
            answerMap.keys.toList().forEachIndexed { index, key -> answerMap[key] = userChoices.getOrNull(index) ?: "" }

        val answerTextColor = requireView().flowlayoutQustion.getColor(R.color.gray_content_text)
        answerMap.entries.forEachIndexed { index, entry ->
            val key = entry.key
            val value = entry.value

            (requireView().flowlayoutQustion.getChildAt(key) as? EditText)?.let { editText ->
                editText.isSelected = value == rightChoices?.getOrNull(index)
                editText.setText(
                    if (showIndex) {
                        // With showIndex the text reads like "1. value", with only the number
                        // colored.
                        SpannableStringBuilder().append("${index + 1}.", ForegroundColorSpan(answerTextColor))
                            .append(" ")
                            .append(value)
                    } else {
                        value
                    }
                )
            }
        }
    }

    private fun setComparisons(
        userChoices: List<String>? = null,
        userSpans: Array<out Any> = emptyArray(),
        rightChoices: List<String>? = null,
        rightSpans: Array<out Any> = emptyArray(),
    ) {
        // Rows cover the longer list. getOrNull gives null past either list's end, so a row shows
        // only the parts that exist.
        val maxSize = max(userChoices?.size ?: 0, rightChoices?.size ?: 0)
        requireView().allComparisonsContainer.inflateToSize(R.layout.fill_in_blank_comparison_item, maxSize)
        (0 until maxSize).forEach { index ->
            val userAnswer = userChoices?.getOrNull(index)
            val rightAnswer = rightChoices?.getOrNull(index)

            SpannableStringBuilder().run {
                append("${index + 1}.", StyleSpan(Typeface.BOLD))
                // A user answer equal to the right one is not repeated. The row shows it once with
                // the right spans.
                if (userAnswer != null && userAnswer != rightAnswer) {
                    append(" ")
                    append(userAnswer, *userSpans)
                }
                if (rightAnswer != null) {
                    append(" ")
                    append(rightAnswer, *rightSpans)
                }

                (requireView().allComparisonsContainer.getChildAt(index) as? TextView)?.text = this
            }
        }
    }

    private fun stashAnswer() {
        if (transactionType == TransactionType.TYPE_TAKE_QUIZ) {
            // Nulls become "" and values are trimmed, then sent in blank order for this question's
            // position.
            val stashAnswer = answerMap.values
                .map { (it ?: "").trim() }
            quizSubmitter.stashWithChoicesString(position, stashAnswer)
        }
    }
}
