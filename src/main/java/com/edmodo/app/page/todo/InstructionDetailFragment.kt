/*
 * Shows a timeline item's instruction content and its media and non-media attachments, all read
 * from the arguments set by newInstance. onCreate copies the arguments into two fields.
 * onViewCreated then binds those fields to a TimelineItemSharedContent and to two attachment view
 * holders, which call back into this fragment. Tapping media opens an image preview. Tapping a
 * worksheet starts the make-copy flow, and this fragment is passed along as its loading callback.
 * Local-file selection and removals do nothing here.
 */
package com.edmodo.app.page.todo

import android.os.Bundle
import android.os.Parcelable
import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.attachment.AttachmentLoadingCallback
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.page.attachment.NonMediaAttachmentsViewHolder
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.stream.detail.views.MediaAttachmentsViewHolder
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.library.core.kotlin.applyArguments

import kotlin.jvm.JvmStatic

/**
 * Fragment to display Instruction
 */
class InstructionDetailFragment : BaseFragment(),
    MediaItemViewHolder.MediaItemViewHolderListener,
    AttachmentViewHolder.AttachmentViewHolderListener,
    AttachmentLoadingCallback {

    /**
     * Both fields stay null and false when the fragment has no arguments bundle.
     */
    private var mTimelineItem: TimelineItem? = null
    private var mIfShowInstruction = false

    override fun getLayoutId(): Int = R.layout.fragment_instruction_detail


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments

        if (bundle != null) {
            // The nullable cast means a missing item leaves mTimelineItem null instead of
            // throwing.
            mTimelineItem = bundle.getParcelable<Parcelable>(ARG_TIMELINE_ITEM) as TimelineItem?
            mIfShowInstruction = bundle.getBoolean(ARG_IF_SHOW_INSTRUCTION)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TimelineItemSharedContent(view).apply {
            setIfShowInstruction(mIfShowInstruction)
            setTimelineItem(mTimelineItem)
        }

        val mediaViewHolder = MediaAttachmentsViewHolder(view, this, true, false)
        val nonMediaViewHolder = NonMediaAttachmentsViewHolder(view, this, true)

        // Attachments are bound only when the item has an attachments object; otherwise neither
        // holder receives data.
        if (mTimelineItem?.attachments != null) {
            // orEmpty turns a null non-media list into an empty one, so the holder always gets a
            // list.
            nonMediaViewHolder.setNonMediaAttachments(mTimelineItem?.attachments?.nonMediaAttachments.orEmpty())

            val mediaAttachmentList: List<File>? = mTimelineItem?.attachments?.mediaAttachments
            if (mediaAttachmentList != null) {
                // toMutableList gives the holder a mutable copy of the item's media list.
                mediaViewHolder.setFiles(mediaAttachmentList.toMutableList())
            }
        }
    }

    override fun onMediaItemSelected(position: Int, localFile: LocalFile?) {}

    override fun onMediaItemSelected(position: Int, file: File?) {
        ActivityUtil.startActivity(context, ImagePreviewActivity.createIntent(file, 6))
    }

    override fun onMediaItemRemoved(file: File?) {}

    override fun onMediaItemRemoved(file: LocalFile?) {}

    /**
     * Opens the preview over the whole attachment list at the tapped position and then returns
     * true.
     */
    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
        ActivityUtil.startActivity(
            activity,
            ImagePreviewActivity.createIntent(attachments, position, 6)
        )
        return true
    }

    /**
     * Always reports that no local file is uploading.
     */
    override fun isMediaItemUploading(file: LocalFile?): Boolean {
        return false
    }

    /**
     * Only a Worksheet is handled: it starts the make-copy flow with the item id and this fragment
     * as the callback, then returns true. Any other type returns false.
     */
    override fun onInterceptNonMediaItemSelected(attachable: Attachable, origin: Int): Boolean {
        if (attachable is Worksheet) {
            AttachmentsUtil.showMakeCopyWorksheet(this, attachable, mTimelineItem?.id, 0L, origin, false, this)
            return true
        }

        return false
    }

    override fun onRemoveAttachment(parent: View, attachable: Attachable) {}

    /**
     * Part of AttachmentLoadingCallback, the callback this fragment hands to
     * showMakeCopyWorksheet; it shows the wait indicator.
     */
    override fun startLoading() {
        showWaitIndicator()
    }

    override fun stopLoading() {
        hideWaitIndicator()
    }

    companion object {

        /**
         * InstructionDetailActivity also uses these keys as its intent extra names.
         */
        const val ARG_TIMELINE_ITEM = "timeline_item"
        const val ARG_IF_SHOW_INSTRUCTION = "if_show_instruction"

        /**
         * Creates a new instance of InstructionDetailFragment.
         *
         * @param timelineItem the TimelineItem associated with the fragment
         *
         * @return InstructionDetailFragment
         */
        @JvmStatic
        fun newInstance(timelineItem: TimelineItem?, ifShowInstruction: Boolean): InstructionDetailFragment {
            return InstructionDetailFragment().applyArguments {
                putParcelable(ARG_TIMELINE_ITEM, timelineItem)
                putBoolean(ARG_IF_SHOW_INSTRUCTION, ifShowInstruction)
            }
        }
    }
}
