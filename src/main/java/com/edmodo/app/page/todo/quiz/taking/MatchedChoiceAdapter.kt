/*
 * Shows a matching question as a RecyclerView list of MatchQuestionItem rows, and picks each row's
 * layout from the item's numeric type. Call setTakeQuiz, setQuizPreview or setFullResult first:
 * each one loads the list and records a TransactionType, and onBindItemViewHolder reads that type
 * to choose which holder method fills a row. In take-quiz mode, each row's current match is
 * fetched from the external listener at bind time, and clicks from MatchedViewHolder are passed
 * back to that listener. Type-4 result rows are filled through MatchingAnswerResultViewHolder only
 * in preview and result modes.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.QuizMatchingAnswerResultItemBinding
import com.edmodo.androidlibrary.databinding.QuizMatchingQuestionItemBinding
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.quizzes.MatchQuestionItem
import com.edmodo.app.model.datastructure.quizzes.QuizAnswer
import com.edmodo.app.model.datastructure.quizzes.QuizQuestion
import com.edmodo.app.page.todo.quiz.TransactionType
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.inflate

class MatchedChoiceAdapter(private val callback: MatchedChoiceAdapterListener?) : BaseRecyclerAdapter<MatchQuestionItem>(), MatchedViewHolder.MatchedViewHolderListener {

    // MatchQuestionItem types: 1 choice, 2 result title, 3 result space, 4 result item
    companion object {
        private const val ITEM_TYPE_CHOICE = 2002
        private const val ITEM_TYPE_RESULT_TITLE = 2003
        private const val ITEM_TYPE_RESULT_SPACE = 2004
        private const val ITEM_TYPE_RESULT_ITEM = 2005
    }

    interface MatchedChoiceAdapterListener {
        fun onQuestionChoiceButtonClick(questionIndex: Int, questionChoice: String?,
                                        selectAnswer: String?)

        fun getQuestionChoiceMatch(questionIndex: Int, questionChoice: String?): String?
    }

    private class NoChangesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Holds TYPE_DEFAULT until a setter runs; in that state binding hits the empty else branches
     * and leaves choice and result rows unfilled.
     */
    private var transactionType: TransactionType = TransactionType.TYPE_DEFAULT

    /**
     * Any type other than 2, 3 or 4, including type 1 and a null item, maps to the choice layout.
     */
    override fun getItemViewType(position: Int, item: MatchQuestionItem?): Int {
        return when (item?.type) {
            2 -> ITEM_TYPE_RESULT_TITLE

            3 -> ITEM_TYPE_RESULT_SPACE

            4 -> ITEM_TYPE_RESULT_ITEM

            else -> ITEM_TYPE_CHOICE
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Title and space rows use static layouts and are never bound, so a plain holder is
            // enough.
            ITEM_TYPE_RESULT_TITLE -> NoChangesViewHolder(parent.inflate(R.layout.quiz_matching_answer_result_title))

            ITEM_TYPE_RESULT_SPACE -> NoChangesViewHolder(parent.inflate(R.layout.quiz_matching_answer_result_space))
            ITEM_TYPE_RESULT_ITEM -> {
                // Looks up the binding's static inflate(LayoutInflater, ViewGroup, Boolean) and
                // invokes it with a null receiver; attachToParent is false because RecyclerView
                // attaches the view itself. The result is cast back to the binding type.
                val sd = QuizMatchingAnswerResultItemBinding::class.java
                        .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                        .invoke(null, LayoutInflater.from(parent.context), parent, false)
                MatchingAnswerResultViewHolder(sd as QuizMatchingAnswerResultItemBinding)
            }
            else -> {
                val sd = QuizMatchingQuestionItemBinding::class.java
                        .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                        .invoke(null, LayoutInflater.from(parent.context), parent, false)
                // Passes the adapter as the holder's listener, so taps reach
                // onQuestionChoiceButtonClick below.
                MatchedViewHolder(sd as QuizMatchingQuestionItemBinding , this)
            }
        }

    }

    /**
     * Relays the tap to the outer callback; if that callback is null, the tap is dropped.
     */
    override fun onQuestionChoiceButtonClick(questionIndex: Int, questionChoice: String?, selectAnswer: String?) {
        callback?.onQuestionChoiceButtonClick(questionIndex, questionChoice, selectAnswer)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        LogUtil.d { this@MatchedChoiceAdapter.hashCode().toString() + ": " + position }
        val item: MatchQuestionItem? = getItem(position)
        if (holder is MatchedViewHolder) {
            when (transactionType) {
                TransactionType.TYPE_TAKE_QUIZ -> {
                    val questionChoice: String? = item?.questionChoice
                    // Uses the row position as the question index. This matches the choice index
                    // here because take-quiz lists hold only type-1 rows, one per choice, in
                    // order.
                    val userAnswer: String? = callback?.getQuestionChoiceMatch(position, questionChoice)
                    holder.setTakeQuiz(questionChoice, userAnswer)
                }

                TransactionType.TYPE_QUIZ_PREVIEW -> {
                    holder.setQuizPreview(item)
                }

                TransactionType.TYPE_VIEW_RESULT -> {
                    holder.setViewResult(item)
                }

                else -> {
                }
            }
        } else if (holder is MatchingAnswerResultViewHolder) {
            when (transactionType) {
                TransactionType.TYPE_QUIZ_PREVIEW -> {
                    holder.setQuizPreview(item)
                }

                TransactionType.TYPE_VIEW_RESULT -> {
                    holder.setViewResult(item)
                }

                else -> {
                }
            }
        }
    }

    /**
     * A null list gives an empty adapter; each choice becomes a type-1 row with no number.
     */
    fun setTakeQuiz(questionChoices: List<String>?) {
        transactionType = TransactionType.TYPE_TAKE_QUIZ
        this.setList((questionChoices ?: listOf()).map { MatchQuestionItem(1, it) })
    }

    fun setQuizPreview(questionChoices: List<String>?, quizQuestion: QuizQuestion?) {
        transactionType = TransactionType.TYPE_QUIZ_PREVIEW

        val list: MutableList<MatchQuestionItem> = mutableListOf()
        // Numbers the rows from 1, so three choices get "1.", "2." and "3.".
        questionChoices?.forEachIndexed { index, choice ->
            list.add(MatchQuestionItem(1, choice, resultIndex = "${index + 1}."))
        }
        // Only teacher or parent sessions get the title and answer-key rows; anyone else sees just
        // the numbered choices.
        if (Session.isTeacher() || Session.isParent()) {
            list.add(MatchQuestionItem(2))

            // Reads the choices of the first answer only; if that is missing, the title row is
            // still added with nothing under it.
            quizQuestion?.answers?.getOrNull(0)?.choices?.forEachIndexed { index, choice ->
                list.add(MatchQuestionItem(4, null, choice, resultIndex = "${index + 1}."))
            }
        }

        this.setList(list)
    }

    /**
     * Walks the same choices twice: first as type-1 rows, then, after one space row, as type-4
     * result rows. For example, 2 choices give 5 rows: choice 1, choice 2, space, result 1, result
     * 2.
     */
    fun setFullResult(questionChoices: List<String>?, quizQuestion: QuizQuestion?, quizUserAnswer: QuizAnswer?) {
        transactionType = TransactionType.TYPE_VIEW_RESULT

        val questionAnswers = quizQuestion?.answers?.getOrNull(0)?.choices
        val userAnswers = quizUserAnswer?.choices

        val list: MutableList<MatchQuestionItem> = mutableListOf()
        list.addUserResult(1, questionChoices, questionAnswers, userAnswers)
        list.add(MatchQuestionItem(3))
        list.addUserResult(4, questionChoices, questionAnswers, userAnswers)

        this.setList(list)
    }

    /**
     * Pairs entries by index, and the row count comes only from questionChoices. If a user
     * answered 1 of 3 choices, rows 2 and 3 get a null userAnswer; extra correct or user answers
     * beyond the choices are ignored.
     */
    private fun MutableList<MatchQuestionItem>.addUserResult(type: Int, questionChoices: List<String>?, questionAnswers: List<String>?, userAnswers: List<String>?) {
        questionChoices?.forEachIndexed { index, questionChoice ->
            add(MatchQuestionItem(type, questionChoice,
                    questionAnswers?.getOrNull(index),
                    userAnswers?.getOrNull(index),
                    "${index + 1}."))
        }
    }

}
