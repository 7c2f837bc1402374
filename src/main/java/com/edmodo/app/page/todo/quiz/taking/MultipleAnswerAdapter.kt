/*
 * Shows each QuizAnswer as a check box. Which boxes are ticked depends on the mode set through
 * setChoiceStatus: the correct answers in preview, the shared selectedAnswers flags while taking
 * the quiz, and the user's stored picks in results. Taps come in through onAnswerSelected from the
 * view holder and the new flags go to the callback; the adapter never writes selectedAnswers
 * itself.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.QuizMultiChoiceAnswerNewItemBinding
import com.edmodo.app.model.datastructure.quizzes.QuizAnswer
import com.edmodo.app.model.datastructure.quizzes.toMultipleAnswerResult
import com.edmodo.app.page.todo.quiz.TransactionType
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * The choices of a multiple-answer question, each a check box. [selectedAnswers] holds one flag per
 * choice; a tap while taking the quiz flips the choice's flag and reports all flags.
 */
class MultipleAnswerAdapter(
    private val selectedAnswers: MutableList<Boolean>,
    private val callback: MultipleAnswerAdapterListener?
) : BaseRecyclerAdapter<QuizAnswer?>(), MultipleChoiceViewHolder.MultipleChoiceViewHolderListener {
    /**
     * Defaults to taking the quiz, so rows read selectedAnswers until setChoiceStatus is called.
     */
    private var transactionType: TransactionType = TransactionType.TYPE_DEFAULT
    private var quizUserAnswer: QuizAnswer? = null

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = QuizMultiChoiceAnswerNewItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false)
        return MultipleChoiceViewHolder(binding, this)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null item leaves the holder as it was last bound.
        val item = getItem(position) ?: return
        val selected = when (transactionType) {
            TransactionType.TYPE_QUIZ_PREVIEW -> item.isCorrect
            TransactionType.TYPE_TAKE_QUIZ -> selectedAnswers.getOrNull(position) == true
            TransactionType.TYPE_VIEW_RESULT -> quizUserAnswer?.toMultipleAnswerResult()?.getOrNull(position) == true
        }
        // In results a chosen answer shows as correct (1) or incorrect (3); no status otherwise.
        val answerStatus = if (transactionType == TransactionType.TYPE_VIEW_RESULT && selected) {
            if (item.isCorrect) 1 else 3
        } else {
            -1
        }
        (holder as? MultipleChoiceViewHolder)?.setAnswer(false, item, selected,
            transactionType == TransactionType.TYPE_TAKE_QUIZ, answerStatus)
    }

    override fun onAnswerSelected(answerId: String?) {
        val position = indexOfAnswer(answerId)
        if (position < 0) return
        // The flags are rebuilt at the list's size, and missing entries count as false. With four
        // choices and selectedAnswers [true], a tap on the third gives [true, false, true, false].
        val answers = List(listSize) { selectedAnswers.getOrNull(it) == true }.toMutableList()
        answers[position] = !answers[position]
        callback?.onAnswerSelected(answers)
        // The redraw reads selectedAnswers again, so the tick changes only if the callback has
        // written the new flags into that shared list.
        notifyDataSetChanged()
    }

    /**
     * Returns the first position whose answer id equals answerId, or -1 if there is none; a null
     * answerId matches an item whose id is null.
     */
    private fun indexOfAnswer(answerId: String?): Int {
        for (i in 0 until listSize) {
            if (getItem(i)?.id == answerId) return i
        }
        return -1
    }

    /** Shows the choices as in [transactionType], with [quizUserAnswer]'s picks in results. */
    fun setChoiceStatus(transactionType: TransactionType, quizUserAnswer: QuizAnswer?) {
        this.transactionType = transactionType
        this.quizUserAnswer = quizUserAnswer
        notifyDataSetChanged()
    }

    interface MultipleAnswerAdapterListener {
        /** The flags of all choices after a tap, one per choice. */
        fun onAnswerSelected(selectedAnswers: List<Boolean>)
    }
}
