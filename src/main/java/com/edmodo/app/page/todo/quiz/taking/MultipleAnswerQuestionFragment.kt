/*
 * Shows a multiple-answer quiz question as a wrapping flexbox list of answers and keeps one
 * Boolean flag per answer for what the user has ticked. onCreate restores the flags from the
 * saved-state bundle before onViewCreated builds the adapter, so the adapter starts from the
 * restored values. The adapter reports each selection through onAnswerSelected, which copies a
 * changed selection into selectedAnswers and stashes it with quizSubmitter under this question's
 * position. The show methods set the points and correctness display and switch the adapter's
 * TransactionType for taking, preview or viewing results.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.quizzes.toMultipleAnswerResult
import com.edmodo.app.page.todo.quiz.TransactionType
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

class MultipleAnswerQuestionFragment : QuizQuestionBaseFragment(), MultipleAnswerAdapter.MultipleAnswerAdapterListener {
    /**
     * This list is one mutable instance that is only cleared and refilled, never reassigned, and
     * it is the same instance the adapter receives in onViewCreated.
     */
    private val selectedAnswers: MutableList<Boolean> = mutableListOf()
    private lateinit var adapter: MultipleAnswerAdapter

    companion object {
        fun newInstance(baseData: QuizQuestionBaseFragment.BaseData): MultipleAnswerQuestionFragment {
            val fragment = MultipleAnswerQuestionFragment()
            fragment.arguments = baseData.toBundle()
            return fragment
        }
    }

    override fun getQuestionTypeStringId(): Int = R.string.multiple_answer

    override fun getLayoutId(): Int = R.layout.quiz_taking_multiple_choice_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a first creation there is no bundle, so the list starts empty; after recreation it
        // holds the flags saved under "answers".
        selectedAnswers.addAll(savedInstanceState?.getBooleanArray("answers")?.toList() ?: emptyList())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        layoutManager.alignItems = AlignItems.FLEX_START
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAnswers).layoutManager = layoutManager

        // The adapter must be assigned before any show method runs, because each one uses this
        // lateinit field and would throw otherwise.
        adapter = MultipleAnswerAdapter(selectedAnswers, this)
        adapter.setList(quizQuestion?.answers)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAnswers).adapter = adapter

        requestData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBooleanArray("answers", selectedAnswers.toBooleanArray())
        super.onSaveInstanceState(outState)
    }

    override fun onAnswerSelected(selectedAnswers: List<Boolean>) {
        // List equality compares element by element, so a repeated report of the same flags, such
        // as [true, false] again, skips the stash.
        if (this.selectedAnswers != selectedAnswers) {
            this.selectedAnswers.clear()
            this.selectedAnswers.addAll(selectedAnswers)
            quizSubmitter.stashWithChoicesBool(position, selectedAnswers)
        }
    }

    override fun showTakeQuiz() {
        setQuestionPoints(false, quizQuestion, quizUserAnswer)
        setAnswerCorrectStatus(false, null)
        selectedAnswers.clear()
        // The local flags are replaced by the stored user answer converted to Booleans, or left
        // empty when there is no stored answer.
        selectedAnswers.addAll(quizUserAnswer?.toMultipleAnswerResult() ?: emptyList())
        adapter.setChoiceStatus(TransactionType.TYPE_TAKE_QUIZ, quizUserAnswer)
    }

    override fun showQuizPreview() {
        setQuestionPoints(true, quizQuestion, null)
        setAnswerCorrectStatus(false, null)
        adapter.setChoiceStatus(TransactionType.TYPE_QUIZ_PREVIEW, null)
    }

    override fun showViewResultLimit() {
        setQuestionPoints(true, quizQuestion, quizUserAnswer)
        setAnswerCorrectStatus(false, quizUserAnswer)
        // Unlike showViewResult, this empties the adapter's list before switching to result mode,
        // and setAnswerCorrectStatus gets false.
        adapter.clear()
        adapter.setChoiceStatus(TransactionType.TYPE_VIEW_RESULT, quizUserAnswer)
    }

    override fun showViewResult() {
        setQuestionPoints(true, quizQuestion, quizUserAnswer)
        setAnswerCorrectStatus(true, quizUserAnswer)
        adapter.setChoiceStatus(TransactionType.TYPE_VIEW_RESULT, quizUserAnswer)
    }
}
