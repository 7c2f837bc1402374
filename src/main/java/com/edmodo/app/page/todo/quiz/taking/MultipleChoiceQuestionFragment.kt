/*
 * Shows a single-choice quiz question whose answers flow in a wrapping flexbox list, and tracks
 * the id of the chosen answer. The id is restored from the saved-state bundle in onCreate, handed
 * to the adapter in onViewCreated and saved again in onSaveInstanceState. When the adapter reports
 * a new choice, the id is stored and stashed with quizSubmitter under this question's position.
 * The show methods set the points and correctness display and move the adapter between taking,
 * preview and result modes.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.page.todo.quiz.TransactionType
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

class MultipleChoiceQuestionFragment : QuizQuestionBaseFragment(), MultipleChoiceAdapter.MultipleChoiceAdapterListener {
    private var selectedAnswerId: String? = null
    private lateinit var adapter: MultipleChoiceAdapter

    companion object {
        fun newInstance(baseData: QuizQuestionBaseFragment.BaseData): MultipleChoiceQuestionFragment {
            val fragment = MultipleChoiceQuestionFragment()
            fragment.arguments = baseData.toBundle()
            return fragment
        }
    }

    override fun getQuestionTypeStringId(): Int = R.string.multiple_choice

    override fun getLayoutId(): Int = R.layout.quiz_taking_multiple_choice_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null on a first creation, meaning no answer is chosen yet.
        selectedAnswerId = savedInstanceState?.getString("answer_id")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        layoutManager.alignItems = AlignItems.FLEX_START
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAnswers).layoutManager = layoutManager

        // The adapter must exist before any show method runs, because each one uses this lateinit
        // field.
        adapter = MultipleChoiceAdapter(selectedAnswerId, this)
        adapter.setList(quizQuestion?.answers)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewAnswers).adapter = adapter

        requestData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("answer_id", selectedAnswerId)
        super.onSaveInstanceState(outState)
    }

    override fun onAnswerSelected(answerId: String?) {
        // Repeated reports of the same id are skipped. A null id is recorded but never stashed.
        if (selectedAnswerId != answerId) {
            selectedAnswerId = answerId
            selectedAnswerId?.let {
                quizSubmitter.stashWithAnswerId(position, it)
            }
        }
    }

    override fun showTakeQuiz() {
        setQuestionPoints(false, quizQuestion, quizUserAnswer)
        setAnswerCorrectStatus(false, null)
        // Taking mode starts from the stored user answer's id, or from null when there is none.
        selectedAnswerId = quizUserAnswer?.id
        // This goes through the adapter's tap path so that the adapter switches to taking mode and
        // redraws. That path calls onAnswerSelected here in turn, which finds the id already equal
        // and stashes nothing.
        adapter.onAnswerSelected(selectedAnswerId)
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
