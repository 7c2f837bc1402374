/*
 * Shows media attachments as items in a RecyclerView and inflates the large or small rectangle
 * layout depending on isLargeItem. LocalFile items are bound with their upload state, File items
 * with the deletion flag, and any other Attachable is logged and left unbound. The adapter is the
 * listener for every item view, so taps and removals pass through it. A tap reaches the outer
 * listener only if that listener's onInterceptMediaItemSelected, given the whole list, returns
 * false. Neither setter calls notify, so callers must do it after changing the data.
 */
package com.edmodo.app.page.stream.detail.views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder.MediaItemViewHolderListener
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ViewUtil

/**
 * An adapter class which shows a set of media attachments for the detail view.
 *
 * @param mListener The listener which receives media item selection and removal events.
 * @param isLargeItem Whether to show large attachments.
 * @param fileDeletionAllowed Whether deletion of item is allowed.
 */
class MediaAttachmentsAdapter(
    private val mListener: MediaItemViewHolderListener?,
    private val isLargeItem: Boolean,
    private var fileDeletionAllowed: Boolean
) : RecyclerView.Adapter<MediaItemViewHolder>(), MediaItemViewHolderListener {
    /**
     * Replaced, never edited in place, by setMediaAttachments. It starts empty, so getItemCount is
     * 0 until data is set.
     */
    private var mediaAttachments: List<Attachable> = listOf()

    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
        // Runs the interface default, which returns false, so the adapter never claims a tap for
        // itself.
        return super<MediaItemViewHolderListener>.onInterceptMediaItemSelected(position, attachments)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaItemViewHolder {
        val layoutId = if (isLargeItem) MediaItemViewHolder.LAYOUT_ID_RECT_LARGE else MediaItemViewHolder.LAYOUT_ID_RECT_SMALL
        val itemView = ViewUtil.inflateView(layoutId, parent)
        // Passing false for isAdding gives the remove icon. Passing this adapter as the listener
        // routes item clicks back through its overrides below.
        return MediaItemViewHolder(itemView, false, this)
    }

    override fun onBindViewHolder(holder: MediaItemViewHolder, position: Int, payloads: List<Any>) {
        val item: Attachable = mediaAttachments[position]
        // Only the first payload is checked. RecyclerView may merge several pending payloads into
        // this list.
        val payload = payloads.getOrNull(0)

        // Takes the progress-only path only for LocalFile items when the payload matches. For
        // example, an uploadPercentage of 50 draws the bar at 49, and a negative value makes it
        // indeterminate.
        if (UPLOAD_PAYLOADS == payload && item is LocalFile) {
            val isLoading = mListener != null && mListener.isMediaItemUploading(item)
            holder.setLoadingProgressBarVisibility(isLoading, item.uploadPercentage)
        } else {
            // The base implementation forwards to the two-argument overload, which does a full
            // rebind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: MediaItemViewHolder, position: Int) {
        val item: Attachable = mediaAttachments[position]
        // LocalFile is tested first, so an item that matches both checks takes the local path.
        // Such items are never shown as selected.
        if (item is LocalFile) {
            val isLoading = mListener != null && mListener.isMediaItemUploading(item)
            holder.setItem(item, false, isLoading, fileDeletionAllowed)
        } else if (item is File) {
            holder.setItem(item, fileDeletionAllowed)
        } else {
            // The holder keeps whatever it showed before, which may be a recycled item's content.
            ExceptionLogUtil.log(IllegalArgumentException("Invalid media attachable type:$item"))
        }
    }

    override fun getItemCount(): Int {
        return mediaAttachments.size
    }

    /**
     * Sets the list of media attachments that are displayed in the adapter.
     */
    fun setMediaAttachments(mediaAttachments: List<Attachable>?) {
        // Does not notify RecyclerView, so the caller must.
        this.mediaAttachments = if (mediaAttachments != null) {
            // Use filterNotNull() here to avoid the case where some null elements are accidentally
            // added to the input list.
            mediaAttachments.filterNotNull()
        } else {
            listOf()
        }
    }

    fun setFileDeletionAllowed(fileDeletionAllowed: Boolean) {
        // Only affects holders bound after this call, because nothing is rebound here.
        this.fileDeletionAllowed = fileDeletionAllowed
    }

    override fun onMediaItemSelected(position: Int, file: LocalFile?) {
        if (mListener == null) {
            return
        }

        // The listener sees every attachment and can take over the tap. If it returns true, the
        // per-item callback is skipped.
        if (!mListener.onInterceptMediaItemSelected(position, mediaAttachments)) {
            mListener.onMediaItemSelected(position, file)
        }
    }

    override fun onMediaItemSelected(position: Int, file: File?) {
        if (mListener == null) {
            return
        }

        if (!mListener.onInterceptMediaItemSelected(position, mediaAttachments)) {
            mListener.onMediaItemSelected(position, file)
        }
    }

    override fun onMediaItemRemoved(file: LocalFile?) {
        mListener?.onMediaItemRemoved(file)
    }

    override fun onMediaItemRemoved(file: File?) {
        mListener?.onMediaItemRemoved(file)
    }

    override fun isMediaItemUploading(file: LocalFile?): Boolean {
        // With no outer listener, nothing counts as uploading, so no spinner is shown.
        return mListener != null && mListener.isMediaItemUploading(file)
    }

    companion object {
        /**
         * Compared by equality in onBindViewHolder. MediaAttachmentsViewHolder sends it to request
         * a progress-only refresh.
         */
        const val UPLOAD_PAYLOADS: String = "upload_percentage"
    }
}
