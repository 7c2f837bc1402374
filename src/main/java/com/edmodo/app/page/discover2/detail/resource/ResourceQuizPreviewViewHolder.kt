/*
 * Shows a quiz summary card with its title, a line giving the question count and time limit, and a
 * preview action that hands the quiz back to the listener.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener

class ResourceQuizPreviewViewHolder(
    itemView: View,
    private val mViewHolderListener: DiscoverResourceViewHolderListener?
) : RecyclerView.ViewHolder(itemView) {

    private val mTvQuizTitle: TextView?       = itemView.findViewById(R.id.tvQuizTitle)
    private val mTvQuizInfo: TextView?        = itemView.findViewById(R.id.tvQuizInfo)
    private val mTvPreviewQuiz: TextView?     = itemView.findViewById(R.id.tvPreviewQuiz)

    fun setItem(quizContent: QuizContent?) {
        quizContent ?: return

        mTvQuizTitle?.text = quizContent.title
        mTvPreviewQuiz?.setOnClickListener { mViewHolderListener?.onPreviewQuizClick(quizContent) }

        // get number of questions
        val numberOfQuestions = quizContent.numOfQuestions

        // get the time for quiz to complete
        val timeSeconds = quizContent.timeLimit
        // The limit is in seconds and is cut down to whole minutes, so 150 seconds gives 2 and
        // anything under 60 gives 0 minutes.
        val timeMinutes = (timeSeconds / 60).toInt()

        // set quiz info
        val numberOfQuestionsText = Edmodo.getQuantityString(
            R.plurals.n_questions,
            numberOfQuestions,
            numberOfQuestions
        )
        val timeCompleteText      = Edmodo.getQuantityString(
            R.plurals.x_minutes,
            timeMinutes,
            timeMinutes
        )
        // Both parts are plural-aware strings, each picked by its own count; for 10 questions and
        // 2 minutes, the line joins the two strings with a bullet.
        val quizInfoText = "$numberOfQuestionsText • $timeCompleteText"
        mTvQuizInfo?.text = quizInfoText
    }

}
