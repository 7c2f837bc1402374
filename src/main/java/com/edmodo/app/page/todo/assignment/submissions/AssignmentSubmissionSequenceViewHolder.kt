package com.edmodo.app.page.todo.assignment.submissions

import android.content.Context
import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.AssignmentSubmissionSequenceItemBinding
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.ibm.icu.text.MessageFormat

import java.util.Locale

/**
 * View holder for submission sequence
 */
class AssignmentSubmissionSequenceViewHolder(
    override val binding: AssignmentSubmissionSequenceItemBinding,
    private val callback: Callback,
    private val visibilityCallback: OnSubmissionVisibilityChangedListener
) : BaseViewHolder(binding) {

    /**
     * Callback for action that needed on the sequence item View.
     */
    interface Callback {
        /**
         * Handle a click action on the submission sequence item.
         *
         * @param submissionIndex The position index of a submission data.
         *
         * @return True if the click action is handled, False otherwise.
         */
        fun handleSubmissionSequenceClick(submissionIndex: Int): Boolean
    }

    fun setSubmissionSequence(submissionIndex: Int, submissionTotalCount: Int) {
        val submissionExpand = visibilityCallback.isSubmissionExpand(submissionIndex)
        // The index counts from the newest submission, so the label counts from the oldest: with 3
        // submissions, index 0 shows the 3rd.
        binding.tvOrder.text = itemView.context.toOrdinalSubmission(submissionTotalCount - submissionIndex)
        setSubmissionStatus(submissionExpand)

        // Clicks within 500 ms of the last one are ignored.
        binding.flOrderContainer.setOnClickListener(500) {
            // A negative index has no submission behind it, so the click does nothing.
            if (submissionIndex < 0) {
                return@setOnClickListener
            }
            // The expanded state is read again only after a handled click, because the callback is
            // what changes it.
            if (callback.handleSubmissionSequenceClick(submissionIndex)) {
                val ifExpand = visibilityCallback.isSubmissionExpand(submissionIndex)
                setSubmissionStatus(ifExpand)
            }
        }
    }

    private fun setSubmissionStatus(isExpand: Boolean) {
        if (isExpand) {
            expand()
        } else {
            collapsed()
        }
    }

    private fun expand() {
        // The divider line shows only while collapsed.
        binding.vLine.root.visibility = View.GONE
        binding.ivArrow.setImageResource(R.drawable.svg_ic_arrow_up_gray)
    }

    private fun collapsed() {
        binding.vLine.root.visibility = View.VISIBLE
        binding.ivArrow.setImageResource(R.drawable.svg_ic_arrow_down_gray)
    }

    private fun Context.toOrdinalSubmission(sequence: Int): String {
        // Use English ordinals when the English string resource is in use.
        val currentLocal: Locale = if (getString(R.string.n_submission, "") == " Submission") {
            Locale.ENGLISH
        } else {
            Locale.getDefault()
        }
        // With English, 1 formats as "1st" and 2 as "2nd".
        return getString(R.string.n_submission, MessageFormat("{0,ordinal}", currentLocal)
            .format(arrayOf(sequence)))
    }
}
