/*
 * Feeds a RecyclerView from a private copy of non-media attachments, showing each through
 * AttachmentViewHolder in a large or small layout. setList replaces the whole copy and redraws
 * every row. A bind carrying the "upload_percentage" payload refreshes only a local file's
 * progress overlay, while a full bind sets both the attachment and the overlay. Upload state comes
 * from the callback, so with no callback no item is shown as uploading.
 */
package com.edmodo.app.page.attachment

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.util.ViewUtil

class NonMediaAttachmentsAdapter(
        private val isLargeItem: Boolean,
        private val mCallback: AttachmentViewHolder.AttachmentViewHolderListener?) : RecyclerView.Adapter<AttachmentViewHolder>() {

    private val nonMediaAttachments = mutableListOf<Attachable>()

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position)
        // Only the first payload is checked. Any other payload, or an item that is not a
        // LocalFile, falls back to super, which performs a full bind through the two-argument
        // onBindViewHolder.
        if ("upload_percentage" == payloads.getOrNull(0) && item is LocalFile) {
            val uploadPercentage = item.uploadPercentage
            holder.setLoadingContainerVisibility(
                    mCallback != null && mCallback.isMediaItemUploading(item),
                    uploadPercentage)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        val rootView =
                if (isLargeItem) ViewUtil.inflateView(AttachmentViewHolder.ITEM_LAYOUT_ID, parent)
                else ViewUtil.inflateView(AttachmentViewHolder.ITEM_LAYOUT_ID_SMALL, parent)

        // 6: maximum number of lines
        return AttachmentViewHolder(rootView, mCallback, PreviewAbility.SAVE)
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        val item = getItem(position)
        // Items that are not local files get -1 as the percentage and are never shown as in
        // progress.
        val uploadPercentage = (item as? LocalFile)?.uploadPercentage ?: -1
        val isLocalFileInProgress =
                item is LocalFile && mCallback?.isMediaItemUploading(item) ?: false

        holder.setAttachment(item)
        holder.setLoadingContainerVisibility(isLocalFileInProgress, uploadPercentage)
    }

    override fun getItemCount(): Int {
        return nonMediaAttachments.size
    }

    fun setList(attachables: List<Attachable>?) {
        nonMediaAttachments.clear()
        // Null entries are dropped, and a null list leaves the adapter empty.
        nonMediaAttachments.addAll(attachables?.filterNotNull().orEmpty())
        notifyDataSetChanged()
    }

    private fun getItem(position: Int): Attachable? = nonMediaAttachments.getOrNull(position)

    fun indexOf(attachable: Attachable?) = nonMediaAttachments.indexOf(attachable)

}
