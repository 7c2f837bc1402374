/*
 * Binds one row of the matching results. setQuizPreview shows only the correct answer in black on
 * a single line. setViewResult compares the user's answer with the correct one. If either contains
 * [math] markup, both are drawn as rich text in two views with underline drawables. Otherwise they
 * are joined into one spanned line where a wrong user answer is struck through and tinted.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.QuizMatchingAnswerResultItemBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.quizzes.MatchQuestionItem
import com.edmodo.library.core.kotlin.setTextColorResource
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.richtext.EdmRichTextView

class MatchingAnswerResultViewHolder(override val binding: QuizMatchingAnswerResultItemBinding) : BaseViewHolder(binding) {

    fun setQuizPreview(matchQuestionItem: MatchQuestionItem?) {
        binding.textviewAnswerIndex.text = matchQuestionItem?.resultIndex
        binding.richtextviewAnswer1.setTextColorResource(R.color.black)
        binding.richtextviewAnswer1.setRichText(matchQuestionItem?.questionAnswer)
        binding.richtextviewAnswer2.visibility = View.GONE
    }

    fun setViewResult(matchQuestionItem: MatchQuestionItem?) {
        binding.textviewAnswerIndex.text = matchQuestionItem?.resultIndex

        // A null or blank user answer becomes one space, so the joined text and the strikethrough
        // span are never empty. For example, no answer and "Paris" give "  Paris", with the span
        // over the first character.
        val userAnswer = matchQuestionItem?.userAnswer.takeIf { !it.isNullOrBlank() } ?: " "

        val questionAnswer = matchQuestionItem?.questionAnswer

        val hasLatex = containsLatex(userAnswer) || containsLatex(questionAnswer)

        val isCorrect = matchQuestionItem?.isCorrect ?: false

        // In this branch, a wrong answer shows the user's answer above the correct one. A correct
        // answer leaves the second view visible but empty.
        if (hasLatex) {
            binding.richtextviewAnswer2.visibility = View.VISIBLE
            if (!isCorrect) {
                setUserAnswer(binding.richtextviewAnswer1, userAnswer)
                setQuestionAnswer(binding.richtextviewAnswer2, questionAnswer)
            } else {
                setQuestionAnswer(binding.richtextviewAnswer1, questionAnswer)
                binding.richtextviewAnswer2.text = null
            }
        } else {
            // Holders are reused, so the underline from an earlier rich text bind is cleared. The
            // default colour is set to the correct colour, and only the span changes the user's
            // part.
            binding.richtextviewAnswer1.setBackgroundResource(0)
            binding.richtextviewAnswer1.setTextColorResource(R.color.quiz_answer_correct)
            binding.richtextviewAnswer2.visibility = View.GONE

            if (!isCorrect) {
                // Example: user "Rome" and correct "Paris" give "Rome Paris". Characters 0 to 4
                // are struck through and tinted with the incorrect colour, and "Paris" keeps the
                // correct colour.
                val answer = userAnswer + " " + questionAnswer
                val spanAnswer = SpannableString(answer)
                val spanEnd = userAnswer.length
                spanAnswer.setSpan(StrikethroughSpan(), 0, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                val incorrectColor = Edmodo.getColorById(R.color.quiz_answer_incorrect)
                spanAnswer.setSpan(ForegroundColorSpan(incorrectColor), 0, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.richtextviewAnswer1.text = spanAnswer
            } else {
                binding.richtextviewAnswer1.text = questionAnswer
            }
        }
    }

    private fun setUserAnswer(textViewUserAnswer: EdmRichTextView, userAnswer: String?) {
        textViewUserAnswer.setTextColorResource(R.color.black)
        textViewUserAnswer.setBackgroundResource(R.drawable.quiz_answer_undeline_incorrect)
        textViewUserAnswer.setRichText(userAnswer)
    }

    private fun setQuestionAnswer(textViewQuestionAnswer: EdmRichTextView, questionAnswer: String?) {
        textViewQuestionAnswer.setTextColorResource(R.color.black)
        textViewQuestionAnswer.setBackgroundResource(R.drawable.quiz_answer_undeline_correct)
        textViewQuestionAnswer.setRichText(questionAnswer)
    }

    private fun containsLatex(containsLatex: String?): Boolean {
        // The whole string must match, and it needs a [math]...[/math] pair. For example, "x =
        // [math]a^2[/math]" matches, while "a^2" does not.
        val regexRemoveLatex = "(.*?)\\[math\\](.*?)\\[/math\\](.*?)"
        return containsLatex != null && Regex(regexRemoveLatex).matches(containsLatex)
    }
}
