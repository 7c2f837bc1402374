/*
 * Binds the answers of a single-choice question and decides, for each row, whether it is marked
 * and which status it shows. transactionType picks the source of the mark: the answer's own
 * correctness in preview, the locally selected id while taking the quiz, and the user's stored
 * answer when viewing results. A tap arrives from the view holder through onAnswerSelected, which
 * forces taking mode, records the id, tells the callback and redraws every row.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.databinding.QuizMultiChoiceAnswerNewItemBinding
import com.edmodo.app.model.datastructure.quizzes.QuizAnswer
import com.edmodo.app.page.todo.quiz.TransactionType
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class MultipleChoiceAdapter(
        private var selectAnswerId: String?,
        private val callback: MultipleChoiceAdapterListener?
) : BaseRecyclerAdapter<QuizAnswer?>(), MultipleChoiceViewHolder.MultipleChoiceViewHolderListener {
    /**
     * The mode starts as TYPE_DEFAULT until setChoiceStatus or a tap changes it.
     */
    private var transactionType: TransactionType = TransactionType.TYPE_DEFAULT
    private var quizUserAnswer: QuizAnswer? = null

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = QuizMultiChoiceAnswerNewItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
        return MultipleChoiceViewHolder(binding, this)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? MultipleChoiceViewHolder)?.let {
            val item = getItem(position)
            if (item != null) {
                val isCorrect = when (transactionType) {
                    TransactionType.TYPE_QUIZ_PREVIEW -> item.isCorrect
                    TransactionType.TYPE_TAKE_QUIZ -> item.id == selectAnswerId
                    TransactionType.TYPE_VIEW_RESULT -> quizUserAnswer?.id == item.id
                }
                val isTakeQuiz = transactionType === TransactionType.TYPE_TAKE_QUIZ

                // -1 means no status is shown for the answer
                val answerStatus = when {
                    // In result mode, the row whose text matches the user's answer takes that
                    // answer's statusInt, or -1 if it has none. Any other correct row shows 1, so
                    // the correct answer is still marked when the user picked a different one, and
                    // every remaining row shows -1.
                    transactionType === TransactionType.TYPE_VIEW_RESULT ->
                        if (quizUserAnswer?.text == item.text) quizUserAnswer?.statusInt
                                ?: -1 else if (item.isCorrect) 1 else -1
                    else -> -1
                }
                it.setAnswer(true, item, isCorrect, isTakeQuiz, answerStatus)
            }
        }
    }

    override fun onAnswerSelected(answerId: String?) {
        transactionType = TransactionType.TYPE_TAKE_QUIZ
        // With the stored answer cleared, the marks come only from selectAnswerId.
        quizUserAnswer = null
        selectAnswerId = answerId
        callback?.onAnswerSelected(answerId)
        // Every row is rebound so that the previously marked row loses its mark.
        this.notifyDataSetChanged()
    }

    fun setChoiceStatus(transactionType: TransactionType, quizUserAnswer: QuizAnswer?) {
        this.transactionType = transactionType
        this.quizUserAnswer = quizUserAnswer
        this.notifyDataSetChanged()
    }

    interface MultipleChoiceAdapterListener {
        fun onAnswerSelected(answerId: String?)
    }
}
