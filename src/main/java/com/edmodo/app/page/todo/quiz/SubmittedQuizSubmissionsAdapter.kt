/*
 * Lists submitted quiz submissions, binding each item to a QuizSubmissionViewHolder through
 * setSubmission. Every holder receives the same listener, so all row clicks reach one place.
 */
package com.edmodo.app.page.todo.quiz

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.datastructure.quizzes.QuizSubmission
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class SubmittedQuizSubmissionsAdapter(callback: BaseRecyclerAdapter.BaseRecyclerAdapterListener?, private val mQuizSubmissionViewHolderListener: QuizSubmissionViewHolder.QuizSubmissionViewHolderListener) : BaseRecyclerAdapter<QuizSubmission>(callback) {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return QuizSubmissionViewHolder(LayoutInflater.from(parent.context)
                .inflate(QuizSubmissionViewHolder.LAYOUT_ID, parent, false), mQuizSubmissionViewHolderListener)
    }

    /**
     * Positions where getItem returns null are left unbound, so the holder keeps its previous
     * content.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val quizSubmission = getItem(position)
        if (quizSubmission != null) {
            (holder as QuizSubmissionViewHolder).setSubmission(quizSubmission)
        }
    }
}
