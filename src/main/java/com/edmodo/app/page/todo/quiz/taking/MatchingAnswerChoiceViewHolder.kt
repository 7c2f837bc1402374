/*
 * Binds one row of the answer choice list. setAnswerChoice remembers the shown text and asks the
 * listener whether that text is the current selection. The answer sets the selected state of the
 * indicator and the container. Taps on the row or on its rich text both pass that text and the
 * adapter position to the listener.
 */
package com.edmodo.app.page.todo.quiz.taking

import com.edmodo.androidlibrary.databinding.QuizTakingMatchingAnswerChoiceBinding
import com.edmodo.library.ui.adapter.BaseViewHolder

class MatchingAnswerChoiceViewHolder(
    override val binding: QuizTakingMatchingAnswerChoiceBinding,
    private val listener: AnswerChoiceViewHolderListener?
) : BaseViewHolder(binding) {

    interface AnswerChoiceViewHolderListener {
        fun isSelectedAnswer(answerChoice: String?): Boolean
        fun onAnswerChoiceClick(answerChoice: String?, position: Int)
    }

    private var answerChoice: String? = null

    init {
        itemView.setOnClickListener {
            onItemClick()
        }

        // The rich text view forwards its own taps, so a tap on the text also counts as a tap on
        // the row.
        binding.richtextviewAnswer.setOnClickListener {
            onItemClick()
        }
    }

    private fun onItemClick() {
        listener?.onAnswerChoiceClick(answerChoice, adapterPosition)
    }

    fun setAnswerChoice(answerChoice: String?) {
        this.answerChoice = answerChoice

        binding.richtextviewAnswer.setRichText(answerChoice)

        // With no listener, the row is shown as unselected.
        val isSelectedAnswer = listener?.isSelectedAnswer(answerChoice) ?: false
        binding.imageviewIndicator.isSelected = isSelectedAnswer
        binding.constraintQuizButtonContainer.isSelected = isSelectedAnswer
    }
}
