/*
 * Fills one row of the quiz question overview list with a 1-based number, the question's localized
 * type, a summary and a status line whose content depends on the transaction type. setData writes
 * the shared header fields first and then hands off to one of three status helpers. The helpers
 * share a single DecimalFormat for point values.
 */
package com.edmodo.app.page.todo.quiz.taking

import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListItemQuizQuestionBinding
import com.edmodo.app.model.datastructure.quizzes.QuizAnswer
import com.edmodo.app.model.datastructure.quizzes.QuizQuestion
import com.edmodo.app.model.datastructure.quizzes.toAnswerStatus
import com.edmodo.app.page.todo.quiz.TransactionType
import com.edmodo.library.ui.adapter.BaseViewHolder
import java.text.DecimalFormat

class QuizOverViewHolder(override val binding: ListItemQuizQuestionBinding)
    : BaseViewHolder(binding) {

    /**
     * Keeps at most two fraction digits and drops trailing zeros, so 2.5 gives "2.5", 3.0 gives
     * "3" and 1.256 gives "1.26" under DecimalFormat's default half-even rounding.
     */
    private val format = DecimalFormat("##.##")

    fun setData(index: Int,
                type: TransactionType,
                question: QuizQuestion?,
                answer: QuizAnswer?) {
        // index is zero-based, so index 3 is labelled "4".
        binding.tvQuestionIndex.text = (index + 1).toString()
        binding.tvQuestionType.text = question?.questionTypeLocalizedString
        // The summary uses instructions only when text is null. Each [math]...[/math] block is
        // matched non-greedily and replaced by the placeholder string, so "a [math]x[/math] b
        // [math]y[/math]" keeps " b " between two placeholders. The dot does not match line
        // breaks, so a block that spans lines is left as is. If both fields are null, the label is
        // set to null.
        binding.tvQuestionSumary.text = (question?.text ?: question?.instructions)?.replace(
                Regex("\\[math\\](.*?)\\[/math\\]"),
                itemView.context.getString(R.string.quiz_question_expressions))

        when (type) {
            TransactionType.TYPE_TAKE_QUIZ -> showTaking(question, answer)
            TransactionType.TYPE_VIEW_RESULT -> showResult(question, answer)
            TransactionType.TYPE_QUIZ_PREVIEW -> showPreview(question)
        }
    }

    /**
     * toAnswerStatus is called on the nullable answer itself, so a missing answer is still mapped
     * to a status code.
     */
    private fun showTaking(question: QuizQuestion?, answer: QuizAnswer?) {
        // 0: unanswered, 1: partially answered, anything else: no status shown
        when (answer.toAnswerStatus(question).status) {
            0 -> {
                binding.tvQuestionStatus.setText(R.string.quiz_question_unanswer)
                binding.tvQuestionStatus.visibility = View.VISIBLE
            }
            1 -> {
                binding.tvQuestionStatus.setText(R.string.quiz_question_partially_answered)
                binding.tvQuestionStatus.visibility = View.VISIBLE
            }
            else -> binding.tvQuestionStatus.visibility = View.GONE
        }
    }

    private fun showResult(question: QuizQuestion?, answer: QuizAnswer?) {
        // This is an exact, case-sensitive string match. The branch sets only the text and leaves
        // the view's visibility as it was.
        if (answer?.status == "ungraded") {
            binding.tvQuestionStatus.text = itemView.context.getString(R.string.ungraded)
        } else {
            // A missing answer or missing points count as 0.0.
            val pointsReceived = answer?.points ?: 0.0

            // Possible points come only from the first entry of question.answers. An empty list or
            // null points gives 0.0, so 2.5 out of 5.0 renders as "2.5" and "5".
            val possiblePoints = question?.answers?.getOrNull(0)?.points ?: 0.0

            val pointsReceivedFormatted = format.format(pointsReceived)
            val possiblePointsFormatted = format.format(possiblePoints)

            binding.tvQuestionStatus.visibility = View.VISIBLE
            binding.tvQuestionStatus.text = itemView.context.getString(
                    R.string.quiz_question_points_view_result,
                    pointsReceivedFormatted,
                    possiblePointsFormatted)
        }
    }

    private fun showPreview(question: QuizQuestion?) {
        // Same first-answer rule as the result view; with no answers the label shows "0".
        val possiblePoints = question?.answers?.getOrNull(0)?.points ?: 0.0

        val possiblePointsFormatted = format.format(possiblePoints)

        binding.tvQuestionStatus.visibility = View.VISIBLE
        binding.tvQuestionStatus.text = itemView.context.getString(
                R.string.quiz_question_points_preview,
                possiblePointsFormatted)
    }
}
