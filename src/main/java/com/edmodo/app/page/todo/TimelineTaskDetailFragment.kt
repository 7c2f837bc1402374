/*
 * Shows the details of one timeline item in a read-only layout. onCreate reads the item from saved
 * state or from the arguments under the "timeline_item" key. onViewCreated then builds the
 * shared-content and attachment view holders from the inflated view and calls setUpUI to fill
 * them. newInstance is how a caller puts the item into the arguments, and onSaveInstanceState
 * writes it back under the same key. Tapping media opens a preview screen, while the removal and
 * upload callbacks do nothing.
 */
package com.edmodo.app.page.todo

import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.attachment.NonMediaAttachmentsViewHolder
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.stream.detail.views.MediaAttachmentsViewHolder
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.core.kotlin.applyArguments

open class TimelineTaskDetailFragment : BaseFragment(), MediaItemViewHolder.MediaItemViewHolderListener {

    override fun getLayoutId() = R.layout.fragment_task_detail

    protected var mTimelineItem: TimelineItem? = null

    private var mMediaAttachmentsViewHolder: MediaAttachmentsViewHolder? = null

    private var mNonMediaAttachmentsViewHolder: NonMediaAttachmentsViewHolder? = null

    private var mTimelineItemSharedContent: TimelineDetailContent? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mTimelineItemSharedContent = TimelineDetailContent(view)
        mMediaAttachmentsViewHolder = MediaAttachmentsViewHolder(view, this, true, false)
        mNonMediaAttachmentsViewHolder = NonMediaAttachmentsViewHolder(view, null, true)

        setUpUI()
    }

    /**
     * Always returns true, so the tap counts as handled even when no preview starts. Nothing
     * starts when the fragment is detached or the list is empty.
     */
    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
        if (isAdded && attachments.isNotEmpty()) {
            ActivityUtil.startActivity(this, ImagePreviewActivity.createIntent(attachments, position, 6))
        }
        return true
    }

    override fun onMediaItemRemoved(file: File?) {
        // do nothing!
    }

    override fun onMediaItemRemoved(localFile: LocalFile?) {
        // do nothing!
    }

    /**
     * No media item is ever shown as uploading here.
     */
    override fun isMediaItemUploading(localFile: LocalFile?): Boolean {
        return false
    }

    /**
     * Sets up the UI with the timeline item data
     */
    protected fun setUpUI() {
        // Needs the holders that onViewCreated creates; called earlier, every safe call skips and
        // nothing is drawn. With a null item or null attachments, the attachment holders are left
        // as they were.
        mTimelineItemSharedContent?.setItem(mTimelineItem)
        val attachmentsSet: AttachmentsSet? = mTimelineItem?.attachments

        if (attachmentsSet != null) {
            // toMutableList hands the holder a new list rather than the item's own.
            mMediaAttachmentsViewHolder?.setFiles(attachmentsSet.mediaAttachments?.toMutableList())
            mNonMediaAttachmentsViewHolder?.setNonMediaAttachments(attachmentsSet.nonMediaAttachments)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over the arguments, so a recreated fragment uses the item
        // written by onSaveInstanceState.
        val args = savedInstanceState ?: arguments
        if (args != null) {
            mTimelineItem = args.getParcelable("timeline_item")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Must use the same key that onCreate and newInstance use.
        outState.putParcelable("timeline_item", mTimelineItem)
        super.onSaveInstanceState(outState)
    }

    companion object {
        @JvmStatic
        fun newInstance(timelineItem: TimelineItem?): TimelineTaskDetailFragment {
            return TimelineTaskDetailFragment().applyArguments {
                putParcelable("timeline_item", timelineItem)
            }
        }
    }
}
