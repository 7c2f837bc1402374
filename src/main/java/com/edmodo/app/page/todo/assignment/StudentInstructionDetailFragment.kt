/*
 * Shows a student, read-only, the instructions and attachments of one timeline item. The factory
 * caches the item in the arguments through CacheHelper, onCreate reads it back into mTimelineItem,
 * and onViewCreated fills the instruction and attachment sections from it. The fragment is also
 * the listener for both attachment view holders: taps open previews or the worksheet copy flow,
 * and removal callbacks do nothing.
 */
package com.edmodo.app.page.todo.assignment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.attachment.NonMediaAttachmentsViewHolder
import com.edmodo.app.page.stream.detail.views.MediaAttachmentsViewHolder
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.setupMarkwon
import com.edmodo.app.widget.CrashFixedTextView
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.util.cache.CacheHelper

class StudentInstructionDetailFragment : BaseFragment(),
    MediaItemViewHolder.MediaItemViewHolderListener,
    AttachmentViewHolder.AttachmentViewHolderListener {

    /**
     * Null until onCreate runs, and stays null if the arguments hold no cached item; every read
     * uses safe calls, so a missing item just hides both section titles.
     */
    private var mTimelineItem: TimelineItem? = null

    companion object {
        @JvmStatic
        fun newInstance(timelineItem: TimelineItem?): StudentInstructionDetailFragment {
            return StudentInstructionDetailFragment().applyArguments {
                // The item is stored through CacheHelper under "timeline_item", and onCreate must
                // read it back with that same key.
                CacheHelper.putParcelCache(this, it, "timeline_item", timelineItem)
            }
        }
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_student_instruction_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val content = mTimelineItem?.content

        // The instructions title shows only for Assignment content with a non-null, non-empty
        // description; any other content, or none, hides it, while the instructions text view
        // itself is left untouched.
        if (content is Assignment) {
            val assignment = content
            if (!assignment.description.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.textviewInstructionsTitle)?.visibility = View.VISIBLE
                requireView().findViewById<CrashFixedTextView>(R.id.textviewInstructions)?.let {
                    it.setupMarkwon(assignment.description)
                }
            } else {
                requireView().findViewById<TextView>(R.id.textviewInstructionsTitle)?.visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(R.id.textviewInstructionsTitle)?.visibility = View.GONE
        }

        // Both holders are built even with no attachments; only the title visibility and the data
        // passed to them depend on the attachment set.
        val mediaViewHolder = MediaAttachmentsViewHolder(view, this, true, false)
        val nonMediaViewHolder = NonMediaAttachmentsViewHolder(view, this, true)
        val attachmentsSet = mTimelineItem?.attachments

        if (attachmentsSet?.allAttachments?.isNotEmpty() == true) {
            requireView().findViewById<TextView>(R.id.textviewAttachmentsTitle)?.visibility = View.VISIBLE
            attachmentsSet?.mediaAttachments?.let {
                mediaViewHolder.setFiles(it)
            }
            // A null non-media list becomes an empty list, so this holder always receives a value.
            nonMediaViewHolder.setNonMediaAttachments(attachmentsSet?.nonMediaAttachments.orEmpty())
        } else {
            requireView().findViewById<TextView>(R.id.textviewAttachmentsTitle)?.visibility = View.GONE
        }
    }

    /**
     * Nothing is uploaded from this read-only screen, so no item reports as uploading and both
     * removal callbacks are empty.
     */
    override fun isMediaItemUploading(localFile: LocalFile?): Boolean = false

    override fun onMediaItemRemoved(file: File?) {}

    override fun onMediaItemRemoved(localFile: LocalFile?) {}

    override fun onInterceptMediaItemSelected(
        position: Int,
        attachments: List<Attachable>
    ): Boolean {
        // Opens the image preview at the tapped position within the given list; returning true
        // tells the caller the tap was handled here.
        ActivityUtil.startActivity(
            activity,
            ImagePreviewActivity.createIntent(
                attachments,
                position,
                6
            )
        )
        return true
    }

    override fun onInterceptNonMediaItemSelected(
        attachable: Attachable,
        previewAbility: Int
    ): Boolean {
        // Only worksheets are handled: they open the copy-worksheet flow with this item's id,
        // which may be null, and return true; any other attachment returns false and is not
        // consumed here.
        return if (attachable is Worksheet) {
            val worksheet = attachable
            AttachmentsUtil.showMakeCopyWorksheet(
                this,
                worksheet,
                mTimelineItem?.id,
                0L,
                previewAbility,
                false,
                null
            )
            true
        } else {
            false
        }
    }

    override fun onRemoveAttachment(rootView: View, attachment: Attachable) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, so mTimelineItem is already set when the views are filled.
        mTimelineItem = arguments?.let {
            CacheHelper.getParcelCache(it, "timeline_item") as TimelineItem?
        }
    }
}
