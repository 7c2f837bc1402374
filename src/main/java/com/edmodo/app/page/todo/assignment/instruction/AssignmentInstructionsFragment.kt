/*
 * Read-only view of an assignment's instructions. newInstance stores the assignment in the
 * arguments, and onCreate reads it back. onViewCreated then renders the description as Markdown
 * and fills the non-media and media attachment holders. The fragment is the listener for those
 * holders. It opens worksheets through a copy flow and media through an image preview. It acts as
 * the loading callback that shows and hides the wait indicator.
 */
package com.edmodo.app.page.todo.assignment.instruction

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.fragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.page.attachment.AttachmentLoadingCallback
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.page.attachment.NonMediaAttachmentsViewHolder
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.stream.detail.views.MediaAttachmentsViewHolder
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.setupMarkwon
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.util.cache.CacheHelper

class AssignmentInstructionsFragment : BaseFragment(), MediaItemViewHolder.MediaItemViewHolderListener,
    AttachmentViewHolder.AttachmentViewHolderListener, AttachmentLoadingCallback {
    override fun getLayoutId() = R.layout.fragment_assignment_instructions

    /**
     * Set in onCreate from the arguments; may stay null, and every use below goes through safe
     * calls.
     */
    private var assignment: Assignment? = null

    companion object {
        fun newInstance(assignment: Assignment?): AssignmentInstructionsFragment {
            val fragment = AssignmentInstructionsFragment()

            return fragment.applyArguments {
                // Same "assignment" key that onCreate reads; the two must match.
                CacheHelper.putParcelCache(this, fragment, "assignment", assignment)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments the assignment stays null.
        assignment = arguments?.let { args -> CacheHelper.getParcelCache(args, "assignment") as Assignment? }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<TextView>(R.id.tvInstruction).setupMarkwon(assignment?.description)

        // Null entries are dropped; a missing list becomes an empty list rather than null.
        NonMediaAttachmentsViewHolder(view, this, true).setNonMediaAttachments(assignment?.attachments?.nonMediaAttachments?.filterNotNull() ?: listOf())
        // Unlike the line above, a missing media list is passed on as null, not empty.
        MediaAttachmentsViewHolder(view, this, true, false).setFiles(assignment?.attachments?.mediaAttachments?.filterNotNull()?.toMutableList())
    }

    /**
     * Left empty: nothing on this screen removes attachments.
     */
    override fun onRemoveAttachment(rootView: View, attachment: Attachable) {}

    /**
     * Returning true means this fragment has handled the tap. For a worksheet it starts the copy
     * flow with the assignment's timeline item id. Passing this as the callback lets that flow
     * drive startLoading and stopLoading. Any other type returns false and is left to the holder.
     */
    override fun onInterceptNonMediaItemSelected(attachable: Attachable, previewAbility: Int): Boolean {
        if (attachable is Worksheet) {
            AttachmentsUtil.showMakeCopyWorksheet(fragment, attachable, assignment?.timelineItemId, 0L, previewAbility, false, this)

            return true
        }

        return false
    }

    /**
     * Nothing is uploaded here, so every item reports as not uploading.
     */
    override fun isMediaItemUploading(localFile: LocalFile?): Boolean {
        return false
    }

    override fun onMediaItemRemoved(localFile: LocalFile?) {}

    override fun onMediaItemRemoved(file: File?) {}

    /**
     * Always consumes the tap and opens the preview at the tapped position over the full list.
     */
    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
        ActivityUtil.startActivity(this, ImagePreviewActivity.createIntent(attachments, position, 6))

        return true
    }

    /**
     * Called by the worksheet flow started above; stopLoading hides the same indicator.
     */
    override fun startLoading() {
        showWaitIndicator()
    }

    override fun stopLoading() {
        hideWaitIndicator()
    }
}
