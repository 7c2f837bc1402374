/*
 * Hosts a horizontally scrolling RecyclerView of media attachments, with fixed spacing between
 * items and its own MediaAttachmentsAdapter. Each set or clear call replaces the holder's private
 * list, hands it to the adapter and redraws everything. The two update methods find an
 * attachment's position with equals and redraw just that item. The upload variant sends a payload
 * so only the progress bar changes.
 */
package com.edmodo.app.page.stream.detail.views

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder.MediaItemViewHolderListener
import com.edmodo.app.widget.adapter.itemdecoration.SpacingItemDecoration

/**
 * A view holder which contains a horizontal list of media attachments.
 *
 * @param itemView The view that should be displayed.
 * @param listener The callback for the item view.
 * @param isLargeItem Whether to display large attachments items.
 * @param fileDeletionAllowed Whether deletion of item is allowed.
 */
class MediaAttachmentsViewHolder(
    itemView: View,
    listener: MediaItemViewHolderListener?,
    isLargeItem: Boolean,
    fileDeletionAllowed: Boolean
) : RecyclerView.ViewHolder(itemView) {
    /**
     * The adapter stores a filtered copy of this list. Editing it here reaches the screen only
     * through another setMediaAttachments call.
     */
    private val mMediaAttachments: MutableList<Attachable> = ArrayList<Attachable>()
    private val mRecyclerView: RecyclerView
    private val mAdapter: MediaAttachmentsAdapter
    private val mListener: MediaItemViewHolderListener?

    init {
        mRecyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerViewMediaAttachments)
        mRecyclerView.setLayoutManager(
            LinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false)
        )
        // The dimension is truncated to whole pixels and used as the gap between items.
        val spacing =
            mRecyclerView.getContext().getResources().getDimension(R.dimen.guide_spacing_8).toInt()
        mRecyclerView.addItemDecoration(SpacingItemDecoration(spacing))

        mListener = listener
        // The same outer listener receives the taps and removals that the adapter forwards.
        mAdapter = MediaAttachmentsAdapter(listener, isLargeItem, fileDeletionAllowed)
        mRecyclerView.setAdapter(mAdapter)
    }

    fun toggleVisibility(isVisible: Boolean) {
        if (isVisible) {
            mRecyclerView.setVisibility(View.VISIBLE)
        } else {
            // GONE removes the list from layout, while this holder's own itemView stays visible.
            mRecyclerView.setVisibility(View.GONE)
        }
    }

    fun clearAttachments() {
        // Passes an empty list and then redraws all items.
        mMediaAttachments.clear()
        mAdapter.setMediaAttachments(mMediaAttachments)
        mAdapter.notifyDataSetChanged()
    }

    fun setAttachments(mediaAttachments: List<Attachable>) {
        mMediaAttachments.clear()
        mMediaAttachments.addAll(mediaAttachments)
        mAdapter.setMediaAttachments(mMediaAttachments)
        mAdapter.notifyDataSetChanged()
    }

    fun setFiles(files: MutableList<File>?) {
        mMediaAttachments.clear()
        // A null list is treated like clearAttachments and leaves no items.
        mMediaAttachments.addAll(files ?: emptyList())
        mAdapter.setMediaAttachments(mMediaAttachments)
        mAdapter.notifyDataSetChanged()
    }

    fun setLocalFiles(files: MutableList<LocalFile>?) {
        mMediaAttachments.clear()
        mMediaAttachments.addAll(files ?: emptyList())

        mAdapter.setMediaAttachments(mMediaAttachments)
        mAdapter.notifyDataSetChanged()
    }

    fun setFileDeletionAllowed(fileDeletionAllowed: Boolean) {
        mAdapter.setFileDeletionAllowed(fileDeletionAllowed)
    }

    fun onMediaAttachmentUploadPercentageUpdated(attachable: Attachable?) {
        if (attachable == null) {
            return
        }
        // Returns -1 when no equal attachment is present, and the update is then dropped.
        val index: Int = mMediaAttachments.indexOf(attachable)
        if (index >= 0) {
            // This payload makes the adapter redraw only the LocalFile's progress, not its
            // preview.
            mAdapter.notifyItemChanged(index, MediaAttachmentsAdapter.UPLOAD_PAYLOADS)
        }
    }

    fun onMediaAttachmentUpdated(attachable: Attachable?) {
        if (attachable == null) {
            return
        }
        val index: Int = mMediaAttachments.indexOf(attachable)
        if (index >= 0) {
            // Without a payload, the adapter rebinds the whole item.
            mAdapter.notifyItemChanged(index)
        }
    }

    companion object {
        /**
         * The layout a caller should inflate for this holder.
         */
        val LAYOUT_ID: Int = R.layout.media_attachments_item
    }
}
