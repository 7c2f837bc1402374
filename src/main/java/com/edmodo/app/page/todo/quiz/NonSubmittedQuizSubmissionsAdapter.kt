/*
 * Inflates QuizSubmissionViewHolder.LAYOUT_ID for every row and binds each
 * QuizSubmissionWrapperData's user and quiz submission into that holder. The list items and the
 * listener both pass through BaseRecyclerAdapter, which supplies getItem.
 */
package com.edmodo.app.page.todo.quiz

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class NonSubmittedQuizSubmissionsAdapter(callback: BaseRecyclerAdapter.BaseRecyclerAdapterListener) :
    BaseRecyclerAdapter<QuizSubmissionWrapperData>(callback) {
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(QuizSubmissionViewHolder.LAYOUT_ID, parent, false)
        return QuizSubmissionViewHolder(itemView)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Rows whose item or user is null are left unbound. The cast holds because
        // onCreateItemViewHolder only ever creates a QuizSubmissionViewHolder.
        if (null != item && item.user != null) {
            (holder as QuizSubmissionViewHolder).setUserSubmission(item.user, item.quizSubmission)
        }
    }
}
