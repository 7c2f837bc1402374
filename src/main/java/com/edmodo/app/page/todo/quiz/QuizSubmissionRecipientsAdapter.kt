/*
 * Turns each wrapper item's type code into a row. Header codes get a header holder with a fixed
 * label. User and group codes get a submission holder filled from the matching field. Unknown
 * codes fall back to a placeholder holder. Every submission holder shares the listener passed in.
 */
package com.edmodo.app.page.todo.quiz

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * A [BaseRecyclerAdapter] listing the quiz submission headers, users and recipient groups.
 */

class QuizSubmissionRecipientsAdapter(
    private val mListener: QuizSubmissionViewHolder.QuizSubmissionViewHolderListener)
    : BaseRecyclerAdapter<QuizSubmissionWrapperData>() {

    // View types: 2002 user header, 2003 class header, 2004 user, 2005 recipient group.
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Types 2002 and 2003 share one header layout, and 2004 and 2005 share one row layout.
        // Binding therefore tells them apart by type, and its casts hold only because this mapping
        // matches.
        return when (viewType) {
            2002,
            2003 ->
                    QuizSubmissionHeaderViewHolder(ViewUtil.inflateView(QuizSubmissionHeaderViewHolder.LAYOUT_ID, parent))

            2004,
            2005 ->
                        QuizSubmissionViewHolder(ViewUtil.inflateView(QuizSubmissionViewHolder.LAYOUT_ID, parent), mListener)
            else -> UnknownTypeViewHolder(ViewUtil.inflateView(UnknownTypeViewHolder.LAYOUT_ID, parent))
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data: QuizSubmissionWrapperData? = getItem(position)
        data?.also {
            when (it.type) {
                2002 ->
                    (holder as QuizSubmissionHeaderViewHolder).setText(R.string.label_user)

                2003 ->
                    (holder as QuizSubmissionHeaderViewHolder).setText(R.string.label_class)

                2004 -> {
                    // A submitted user row binds the submission, and an unsubmitted one binds the
                    // bare user. If the chosen field is null, nothing is bound.
                    if (data.isSubmitted) {
                        data.quizSubmission?.also { (holder as QuizSubmissionViewHolder).setSubmission(it) }
                    } else {
                        data.user?.also { (holder as QuizSubmissionViewHolder).setUser(it) }
                    }
                }

                2005 ->
                    data.group?.also { (holder as QuizSubmissionViewHolder).setRecipient(it) }
            }
        }
    }

    /**
     * A null item maps to 404, which gets the placeholder holder and no binding.
     */
    override fun getItemViewType(position: Int, item: QuizSubmissionWrapperData?): Int {
        return item?.type ?: 404
    }
}
