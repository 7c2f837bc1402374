/*
 * Fills one matching-question row, a question choice beside an answer area, in whichever of three
 * modes the adapter picks. Take-quiz mode shows the current match and reports taps to the
 * listener. Preview shows the row number in gray. Result mode shows the number plus the user's
 * answer, on a background chosen by correctness.
 */
package com.edmodo.app.page.todo.quiz.taking

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.QuizMatchingQuestionItemBinding
import com.edmodo.app.model.datastructure.quizzes.MatchQuestionItem
import com.edmodo.library.core.kotlin.setTextColorResource
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.richtext.EdmRichTextView

class MatchedViewHolder(override val binding: QuizMatchingQuestionItemBinding, private val callback: MatchedViewHolderListener?) : BaseViewHolder(binding) {

    interface MatchedViewHolderListener {
        fun onQuestionChoiceButtonClick(questionIndex: Int, questionChoice: String?, selectAnswer: String?)
    }

    fun setTakeQuiz(questionChoice: String?, selectAnswer: String?) {
        binding.richtextviewQuestionChoice.setRichText(questionChoice)
        binding.richtextviewAnswerChoice.setRichText(selectAnswer)
        // The listener is set again on every bind, so the captured choice and answer belong to the
        // row now shown; adapterPosition is read at click time.
        binding.richtextviewAnswerChoice.setOnClickListener {
            callback?.onQuestionChoiceButtonClick(adapterPosition, questionChoice, selectAnswer)
        }
    }

    fun setQuizPreview(matchQuestionItem: MatchQuestionItem?) {
        binding.richtextviewQuestionChoice.setRichText(matchQuestionItem?.questionChoice)
        binding.richtextviewAnswerChoice.setRichText(matchQuestionItem?.resultIndex)
        binding.richtextviewAnswerChoice.setTextColorResource(R.color.gray_content_text)
    }

    fun setViewResult(matchQuestionItem: MatchQuestionItem?) {
        // For example, resultIndex "2." with a null userAnswer gives "2. ", while a null item
        // gives null html.
        val userResult: String? = if (matchQuestionItem != null) "${matchQuestionItem.resultIndex} ${matchQuestionItem.userAnswer ?: ""}" else null

        binding.richtextviewQuestionChoice.setRichText(matchQuestionItem?.questionChoice)
        binding.richtextviewAnswerChoice.setRichText(EdmRichTextView.Config.Builder()
                .html(userResult)
                .loadCallback(SetViewResultLoadCallback(matchQuestionItem))
                .build())

        // A null or false isCorrect falls through to the incorrect background, so a null item is
        // styled as incorrect.
        if (matchQuestionItem?.isCorrect == true) {
            binding.richtextviewAnswerChoice.setBackgroundResource(R.drawable.quiz_matching_answer_btn_correct)
        } else {
            binding.richtextviewAnswerChoice.setBackgroundResource(R.drawable.quiz_matching_answer_btn_incorrect)
        }
    }

}
