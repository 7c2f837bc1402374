/*
 * Feeds a quiz pager one fragment per question of quizContent, and counts zero pages when the
 * content or its question list is null. Every page gets the same BaseData apart from its position,
 * and the question's type at that position picks the fragment class. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed, and the state pager
 * adapter destroys off-screen pages after saving their state, so getItem may be asked for the same
 * position again.
 */
package com.edmodo.app.page.todo.quiz

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.quizzes.QuizQuestionType
import com.edmodo.app.page.todo.quiz.taking.FillInTheBlankQuestionFragment
import com.edmodo.app.page.todo.quiz.taking.MatchingQuestionFragment
import com.edmodo.app.page.todo.quiz.taking.MultipleAnswerQuestionFragment
import com.edmodo.app.page.todo.quiz.taking.MultipleChoiceQuestionFragment
import com.edmodo.app.page.todo.quiz.taking.QuizQuestionBaseFragment
import com.edmodo.app.page.todo.quiz.taking.ShortAnswerQuestionFragment
import com.edmodo.app.page.todo.quiz.taking.TrueFalseQuestionFragment

/**
 * The pages of a quiz: one fragment per question, of the question's kind, each shown as in [type].
 */
class QuizQuestionsAdapter(
    fragmentManager: FragmentManager,
    private val type: TransactionType,
    private val quizId: Long,
    private val submitterId: Long,
    private val submitterName: String?,
    private val showFullResult: Boolean,
    private val submissionStatus: Int,
    private val quizContent: QuizContent?
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = quizContent?.questions?.size ?: 0

    override fun getItem(position: Int): Fragment {
        // quizCreatorId falls back to 0 when the content or its creator is missing.
        val baseData = QuizQuestionBaseFragment.BaseData(
            transactionType = type,
            submitterId = submitterId,
            submitterName = submitterName,
            quizId = quizId,
            quizCreatorId = quizContent?.creator?.id ?: 0L,
            showFullResult = showFullResult,
            submissionStatus = submissionStatus,
            position = position
        )
        // A missing question, or any type not listed here (null included), gets the
        // multiple-choice page.
        return when (quizContent?.questions?.getOrNull(position)?.questionType) {
            QuizQuestionType.TYPE_SHORT_ANSWER -> ShortAnswerQuestionFragment.newInstance(baseData)
            QuizQuestionType.TYPE_FILL_IN_BLANK -> FillInTheBlankQuestionFragment.newInstance(baseData)
            QuizQuestionType.TYPE_TRUE_FALSE -> TrueFalseQuestionFragment.newInstance(baseData)
            QuizQuestionType.TYPE_MATCHING -> MatchingQuestionFragment.newInstance(baseData)
            QuizQuestionType.TYPE_MULTIPLE_ANSWER -> MultipleAnswerQuestionFragment.newInstance(baseData)
            else -> MultipleChoiceQuestionFragment.newInstance(baseData)
        }
    }
}
