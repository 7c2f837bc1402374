/*
 * Binds one assignment submission row: the submission date, its Markwon-rendered text, its media
 * and non-media attachments, and a grader-only resubmission request button. The adapter builds it
 * with shared callbacks and calls setSubmission on each bind, and the holder keeps the last bound
 * submission so later clicks refer to it. Attachment selection events from the two embedded
 * attachment holders are forwarded to Callback, while the upload and removal hooks do nothing, so
 * the row only displays. Whether the body is shown comes from visibilityCallback, which owns the
 * expand state.
 */
package com.edmodo.app.page.todo.assignment.submissions

import android.view.View
import android.view.ViewGroup
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.AssignmentSubmissionItemBinding
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.AssignmentSubmission
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.page.attachment.NonMediaAttachmentsViewHolder
import com.edmodo.app.page.stream.detail.views.MediaAttachmentsViewHolder
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.setupMarkwon
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.ui.adapter.BaseViewHolder

class AssignmentSubmissionViewHolder(
    override val binding: AssignmentSubmissionItemBinding,
    private val isGrader: Boolean,
    private val callback: Callback,
    private val resubmissionCallback: RequestResubmissionCallback?,
    private val visibilityCallback: OnSubmissionVisibilityChangedListener
) : BaseViewHolder(binding),
    MediaItemViewHolder.MediaItemViewHolderListener,
    AttachmentViewHolder.AttachmentViewHolderListener {

    /**
     * Both attachment holders are built over this row's itemView with this holder as their
     * listener, so their selection events arrive in the overrides below.
     */
    private val nonMediaAttachmentsViewHolder: NonMediaAttachmentsViewHolder =
        NonMediaAttachmentsViewHolder(itemView, this, true)

    private val mediaAttachmentsViewHolder: MediaAttachmentsViewHolder =
        MediaAttachmentsViewHolder(itemView, this, true, false)

    /**
     * Replaced on every bind and read by the resubmission click, so a recycled row reports the
     * submission it currently shows, or null before its first bind.
     */
    private var assignmentSubmission: AssignmentSubmission? = null

    init {
        // Non-graders keep this hidden for good, since setSubmission only touches the button when
        // isGrader is true.
        binding.tvRequestResubmission.visibility = if (isGrader) View.VISIBLE else View.GONE
        if (isGrader) {
            binding.tvRequestResubmission.setOnClickListener(2000L) {
                resubmissionCallback?.onRequestResubmissionClick(assignmentSubmission)
            }
        }
    }

    fun setSubmission(submissionIndex: Int, submissionTotalCount: Int, submission: AssignmentSubmission?) {
        assignmentSubmission = submission

        if (isGrader) {
            val isFirst = submissionIndex == 0
            // The button is locked if the creator was already asked to resubmit (a missing creator
            // is looked up as id 0) or the list holds three or more submissions; with a total of 3
            // the button shows but is disabled.
            val resubmitLocked = (resubmissionCallback?.hasBeenRequested(submission?.creator?.id ?: 0L) == true)
                    || submissionTotalCount >= 3
            binding.tvRequestResubmission.isEnabled = !resubmitLocked
            // Only the row at index 0 shows the button, so at most one row in the list carries it.
            binding.tvRequestResubmission.visibility =
                if (isFirst && isGrader) View.VISIBLE else View.GONE
        }

        val submissionExpand = visibilityCallback.isSubmissionExpand(submissionIndex)
        val lp = binding.llSubmissionContainer.layoutParams
        // A collapsed body gets zero height rather than GONE, and the existing layout params
        // object is changed in place.
        lp.height = if (submissionExpand) ViewGroup.LayoutParams.WRAP_CONTENT else 0

        val ctx = itemView.context
        val submissionDate = DateUtil.getDateByFormat(submission?.submittedAt, "MMMM dd, h:mm aaa")
        binding.tvSubmitDate.text = ctx.getString(R.string.submission_date, submissionDate)

        binding.tbSubmissionContent.setupMarkwon(submission?.content)

        // A null submission or null attachments gives empty lists, which clears attachments left
        // over from the submission previously bound to this recycled row.
        mediaAttachmentsViewHolder.setAttachments(submission?.attachments?.mediaAttachments ?: emptyList())
        nonMediaAttachmentsViewHolder.setNonMediaAttachments(submission?.attachments?.nonMediaAttachments ?: emptyList())
    }

    // ---------- Callback interfaces ----------
    interface Callback {
        fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>)
        fun onInterceptNonMediaItemSelected(attachable: Attachable?, previewAbility: Int): Boolean
    }

    interface RequestResubmissionCallback {
        fun hasBeenRequested(userId: Long): Boolean
        fun onRequestResubmissionClick(submission: AssignmentSubmission?)
    }

    // ---------- MediaItemViewHolderListener ----------
    override fun isMediaItemUploading(localFile: LocalFile?): Boolean = false

    /**
     * The removal hooks are no-ops and nothing is reported as uploading, because these attachments
     * are only shown here.
     */
    override fun onMediaItemRemoved(file: File?) = Unit

    override fun onMediaItemRemoved(localFile: LocalFile?) = Unit

    /**
     * Forwards the tap and returns true whatever the callback does.
     */
    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
        callback.onInterceptMediaItemSelected(position, attachments)
        return true
    }

    // ---------- AttachmentViewHolderListener ----------
    override fun onRemoveAttachment(rootView: View, attachment: Attachable) = Unit

    override fun onInterceptNonMediaItemSelected(attachable: Attachable, previewAbility: Int): Boolean {
        // Unlike the media path, this returns the callback's own answer.
        return callback.onInterceptNonMediaItemSelected(attachable, previewAbility)
    }
}
