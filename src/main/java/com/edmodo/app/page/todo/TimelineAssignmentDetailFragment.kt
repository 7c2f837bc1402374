/*
 * Serves as the base screen for a timeline assignment detail. onCreate restores the TimelineItem
 * from saved state or arguments, and onViewCreated binds it to a TimelineDetailContent and to
 * media and non-media attachment view holders. The fragment itself is the listener for those
 * holders. Media taps open an image preview and worksheet taps go to AttachmentsUtil, while the
 * loading callbacks show and hide the wait indicator. The remove and upload callbacks do nothing
 * here.
 */
package com.edmodo.app.page.todo

import android.os.Bundle
import android.view.View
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

/**
 * Base fragment that displays the details of a timeline assignment item and its attachments.
 */

abstract class TimelineAssignmentDetailFragment : BaseFragment(),
        MediaItemViewHolder.MediaItemViewHolderListener,
        AttachmentViewHolder.AttachmentViewHolderListener,
        AttachmentLoadingCallback {

    /**
     * Assigned only in onCreate. It stays null if neither bundle holds the "timeline_item" key.
     */
    protected var mTimelineItem: TimelineItem? = null

    /**
     * A [TimelineDetailContent] used to bind information of base [TimelineItem] in content.
     */
    protected var mTimelineDetailContent: TimelineDetailContent? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Subclasses may override the factory. The field is set here, so subclass code running
        // after super.onViewCreated can use it.
        mTimelineDetailContent = createTimelineDetailContent(view)
        mTimelineDetailContent?.setItem(mTimelineItem)

        // bind attachments
        val attachments = mTimelineItem?.attachments

        // With no attachments, no holders are created and the attachment views keep their layout
        // defaults.
        attachments?.apply {
            MediaAttachmentsViewHolder(view, this@TimelineAssignmentDetailFragment, true, false)
                    .setFiles(this.mediaAttachments?.toMutableList())
            NonMediaAttachmentsViewHolder(view, this@TimelineAssignmentDetailFragment, true)
                    .setNonMediaAttachments(this.nonMediaAttachments)
        }
    }

    protected open fun createTimelineDetailContent(layout: View): TimelineDetailContent? {
        return TimelineDetailContent(layout)
    }

    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {

        // Returns true in every case, including when the fragment is detached or the list is empty
        // and nothing is launched.
        if (isAdded && attachments.isNotEmpty()) {
            ActivityUtil.startActivity(this,
                                       ImagePreviewActivity.createIntent(
                                               attachments,
                                               position,
                                               6))
        }

        return true
    }

    override fun onRemoveAttachment(rootView: View, attachment: Attachable) {}

    override fun isMediaItemUploading(attachment: LocalFile?): Boolean {
        return false
    }

    override fun onMediaItemRemoved(attachment: File?) {}

    override fun onMediaItemRemoved(attachment: LocalFile?) {}

    override fun onInterceptNonMediaItemSelected(
            attachment: Attachable,
            previewAbility: Int
    ): Boolean {
        // Only worksheets are handled here. Any other attachment type returns false to the holder.
        if (attachment is Worksheet) {
            AttachmentsUtil.showMakeCopyWorksheet(
                    this,
                    attachment,
                    null,
                    0,
                    previewAbility,
                    false,
                    this)
            return true
        }
        return false
    }

    override fun startLoading() {
        showWaitIndicator()
    }

    override fun stopLoading() {
        hideWaitIndicator()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments, so the item survives recreation. onSaveInstanceState
        // writes the same key back.
        val arguments = savedInstanceState ?: this.arguments
        arguments?.also {
            mTimelineItem = it.getParcelable("timeline_item")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("timeline_item", mTimelineItem)

        super.onSaveInstanceState(outState)
    }


}
