/*
 * Keeps the user's matches in matches, one slot per question choice, and answers the adapter's
 * getQuestionChoiceMatch from that list. Only showTakeQuiz seeds the slots: saved state wins, and
 * otherwise the stored user answer is used. A pick in the dialog and a delete in a row both go
 * through setMatch, which updates the slot, stashes the whole list for this question's position
 * and redraws the rows.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R

/**
 * A matching question: each of the question's choices is matched to one of the answers, every
 * answer to one choice at most. While taking the quiz a tap on a choice's answer opens the
 * answers still free; the matches are stashed as the answer's choices, one per question choice.
 */
class MatchingQuestionFragment : QuizQuestionBaseFragment(),
    MatchedChoiceAdapter.MatchedChoiceAdapterListener,
    MatchingAnswerChoiceDialog.SelectMatchDialogListener {

    /** The answer matched to each question choice, by the choice's index; null when none. */
    private val matches = mutableListOf<String?>()
    /**
     * Created in onViewCreated. The show methods and setMatch read it, so calling them before the
     * view exists throws.
     */
    private lateinit var adapter: MatchedChoiceAdapter

    /**
     * Null choices become empty strings so that every row has text.
     */
    private val questionChoices: List<String>
        get() = quizQuestion?.choices.orEmpty().map { it.orEmpty() }

    /** The answers to match, in alphabetical order so that the order gives nothing away. */
    private val answerChoices: List<String>
        get() = quizQuestion?.answers?.getOrNull(0)?.choices.orEmpty().sorted()

    override fun getQuestionTypeStringId() = R.string.matching

    override fun getLayoutId() = R.layout.quiz_taking_multiple_choice_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Empty strings in the saved list stand for unmatched slots, because onSaveInstanceState
        // writes nulls as empty strings. The restored list is what showTakeQuiz keeps later.
        savedInstanceState?.getStringArrayList(KEY_MATCHES)?.let { saved -> matches.addAll(saved.map { it.ifEmpty { null } }) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = MatchedChoiceAdapter(this)
        view.findViewById<RecyclerView>(R.id.recyclerViewAnswers).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        requestData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArrayList(KEY_MATCHES, ArrayList(matches.map { it.orEmpty() }))
        super.onSaveInstanceState(outState)
    }

    override fun showTakeQuiz() {
        setQuestionPoints(false, quizQuestion, quizUserAnswer)
        setAnswerCorrectStatus(false, null)
        // Only an empty list is seeded, so a restored list is not overwritten by the stored
        // answer. The slots follow the answer's choices by index: three question choices with a
        // stored answer of ["b", ""] give ["b", null, null].
        if (matches.isEmpty()) {
            matches.addAll(questionChoices.indices.map { quizUserAnswer?.choices?.getOrNull(it)?.ifEmpty { null } })
        }
        adapter.setTakeQuiz(questionChoices)
    }

    override fun showQuizPreview() {
        setQuestionPoints(true, quizQuestion, null)
        setAnswerCorrectStatus(false, null)
        adapter.setQuizPreview(questionChoices, quizQuestion)
    }

    override fun showViewResultLimit() {
        setQuestionPoints(true, quizQuestion, quizUserAnswer)
        setAnswerCorrectStatus(false, quizUserAnswer)
        adapter.clear()
    }

    override fun showViewResult() {
        setQuestionPoints(true, quizQuestion, quizUserAnswer)
        setAnswerCorrectStatus(true, quizUserAnswer)
        adapter.setFullResult(questionChoices, quizQuestion, quizUserAnswer)
    }

    override fun onQuestionChoiceButtonClick(questionIndex: Int, questionChoice: String?, selectAnswer: String?) {
        // Every answer held by any slot is left out, including the one this row already holds;
        // that one is passed to the dialog separately as selectAnswer.
        val free = answerChoices.filter { it !in matches }
        MatchingAnswerChoiceDialog.newInstance(this, questionIndex, questionChoice, free, selectAnswer)
            .showOnResume(this)
    }

    override fun getQuestionChoiceMatch(questionIndex: Int, questionChoice: String?): String? =
        matches.getOrNull(questionIndex)

    override fun onMatchingQuestionMatch(questionIndex: Int, questionChoice: String?, answerChoice: String?) {
        setMatch(questionIndex, answerChoice)
    }

    override fun onDeleteMatchButtonClick(questionIndex: Int, answerChoice: String?) {
        setMatch(questionIndex, null)
    }

    private fun setMatch(questionIndex: Int, answerChoice: String?) {
        // Until the slots are seeded, which happens only in take-quiz mode, the list is empty, so
        // every index is dropped here and nothing is stashed.
        if (questionIndex !in matches.indices) return
        matches[questionIndex] = answerChoice
        quizSubmitter.stashWithChoicesString(position, matches.map { it.orEmpty() })
        adapter.notifyDataSetChanged()
    }

    companion object {
        private const val KEY_MATCHES = "matches"

        fun newInstance(baseData: QuizQuestionBaseFragment.BaseData): MatchingQuestionFragment {
            val fragment = MatchingQuestionFragment()
            fragment.arguments = baseData.toBundle()
            return fragment
        }
    }
}
