/*
 * Hosts a vertical RecyclerView of non-media attachments inside one outer list row, setting up a
 * spaced linear layout and a NonMediaAttachmentsAdapter once at construction. Callers replace the
 * whole list through setNonMediaAttachments, then refresh single rows by passing an Attachable
 * that the adapter locates with indexOf. Upload-progress updates carry the UPLOAD_PAYLOADS payload
 * so the row can be partly rebound, while other updates rebind the row fully.
 */
package com.edmodo.app.page.attachment

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.widget.adapter.itemdecoration.SpacingItemDecoration

class NonMediaAttachmentsViewHolder(
    itemView: View,
    callback: AttachmentViewHolder.AttachmentViewHolderListener?,
    largeItem: Boolean
) : RecyclerView.ViewHolder(itemView) {

    private val mAdapter: NonMediaAttachmentsAdapter

    init {
        val context = itemView.context

        val recyclerView = itemView.findViewById<View>(R.id.recyclerViewNonMediaAttachments) as RecyclerView

        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager

        // Add item decoration.
        val res = context.resources
        val space = res.getDimension(R.dimen.guide_spacing_8).toInt()
        val itemDecoration = SpacingItemDecoration(space)
        recyclerView.addItemDecoration(itemDecoration)

        // Create adapter.
        mAdapter = createNonMediaAttachmentsAdapter(largeItem, callback)
        recyclerView.adapter = mAdapter
    }

    private fun createNonMediaAttachmentsAdapter(
        largeItem: Boolean, callback: AttachmentViewHolder.AttachmentViewHolderListener?
    ): NonMediaAttachmentsAdapter {
        return NonMediaAttachmentsAdapter(largeItem, callback)
    }

    fun setNonMediaAttachments(attachments: List<Attachable>) {
        // The whole list is swapped, so a full refresh is needed; the per-item updates below find
        // positions in this list.
        mAdapter.setList(attachments)
        mAdapter.notifyDataSetChanged()
    }

    fun onMonMediaAttachmentsUploadPercentageUpdated(attachable: Attachable?) {
        if (attachable == null) {
            return
        }

        // A negative index means the attachable is not in the current list, for example after the
        // list was replaced, and the update is dropped.
        val position = mAdapter.indexOf(attachable)
        if (position >= 0) {
            // The payload reaches onBindViewHolder with payloads, so the adapter can redraw just
            // the upload progress instead of the whole row.
            mAdapter.notifyItemChanged(position, UPLOAD_PAYLOADS)
        }
    }

    fun onMonMediaAttachmentsUpdated(attachable: Attachable?) {
        if (attachable == null) {
            return
        }

        val position = mAdapter.indexOf(attachable)
        if (position >= 0) {
            mAdapter.notifyItemChanged(position)
        }
    }

    companion object {
        const val UPLOAD_PAYLOADS = "upload_percentage"

        val LAYOUT_ID = R.layout.non_media_attachments_item
    }

}
