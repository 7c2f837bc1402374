/*
 * Shows a quiz question's attachments under a label that expands and collapses them when tapped.
 * Setting question splits its attachments into media files and non-media items, hands them to two
 * holder objects and redraws the label and visibility through onDataUpdated. When the question has
 * a positive library item id, the item is fetched on an IO thread and put in front of the
 * non-media list, which redraws the view a second time. Tapping a media item opens the full-screen
 * preview; the other media callbacks do nothing, since this view only displays.
 */
package com.edmodo.app.page.stream.detail.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.LayoutAttachmentsBinding
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.quizzes.QuizQuestion
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.attachment.NonMediaAttachmentsViewHolder
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class AttachmentsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), MediaItemViewHolder.MediaItemViewHolderListener {

    private val binding: LayoutAttachmentsBinding
    /**
     * Only the files of the current question; replaced each time question is set.
     */
    private var mediaAttachments: List<File> = listOf()
    private var nonMediaAttachments: List<Attachable> = listOf()
    var question: QuizQuestion? = null
        set(value) {
            field = value
            mediaAttachments = value?.attachments?.mediaAttachments?.filterNotNull().orEmpty()
            // A null passes the Worksheet filter, so filterNotNull is still needed after it.
            nonMediaAttachments = value?.attachments?.nonMediaAttachments?.filter { it !is Worksheet }?.filterNotNull().orEmpty()
            // Runs before onDataUpdated, so a cached library item is put in front of the list
            // before the first redraw.
            loadLibraryItem()
            onDataUpdated()
        }
    private val mediaViewHolder: MediaAttachmentsViewHolder
    private val nonMediaViewHolder: NonMediaAttachmentsViewHolder

    /**
     * Starts true, so a new question's attachments show without a tap.
     */
    private var expand: Boolean = true
    private fun setExpand(value: Boolean) {
        expand = value
        onExpandUpdated()
    }

    init {
        orientation = VERTICAL

        binding = LayoutAttachmentsBinding.inflate(LayoutInflater.from(context), this)

        binding.tvLabel.setOnClickListener {
            setExpand(!expand)
        }

        // This view is passed as the media listener, so taps on thumbnails come back to
        // onMediaItemSelected.
        mediaViewHolder = MediaAttachmentsViewHolder(binding.recyclerViewMediaAttachments, this, true, false)
        nonMediaViewHolder = NonMediaAttachmentsViewHolder(binding.recyclerViewNonMediaAttachments, null, true)
    }

    private fun onExpandUpdated() {
        binding.tvLabel.isSelected = expand
        // A section with no items stays GONE even when expanded, so no empty list takes space.
        mediaViewHolder.itemView.visibility = if (expand && mediaAttachments.isNotEmpty()) View.VISIBLE else View.GONE
        nonMediaViewHolder.itemView.visibility = if (expand && nonMediaAttachments.isNotEmpty()) View.VISIBLE else View.GONE
    }

    private fun onDataUpdated() {
        val count = mediaAttachments.size + nonMediaAttachments.size
        // With no attachments and no library item, the whole view is hidden, label included.
        if (count > 0) {
            binding.tvLabel.text = resources.getQuantityString(R.plurals.label_attachment, count, count)
            visibility = View.VISIBLE

            // Passes a mutable copy, so changes the holder makes to its list do not alter
            // mediaAttachments.
            mediaViewHolder.setFiles(mediaAttachments.toMutableList())
            nonMediaViewHolder.setNonMediaAttachments(nonMediaAttachments)
            onExpandUpdated()
        } else {
            visibility = View.GONE
        }
    }

    override fun onMediaItemRemoved(localFile: LocalFile?) {
        // Nothing to do.
    }

    override fun isMediaItemUploading(localFile: LocalFile?): Boolean {
        return false
    }

    override fun onMediaItemRemoved(file: File?) {
        // Nothing to do.
    }

    override fun onMediaItemSelected(position: Int, localFile: LocalFile?) {
        // Nothing to do.
    }

    override fun onMediaItemSelected(position: Int, file: File?) {
        // indexOf gives -1 for a file not in the list, so max opens the preview at the first image
        // instead of a negative index.
        val index = Math.max(0, mediaAttachments.indexOf(file))
        val intent = ImagePreviewActivity.createIntent(mediaAttachments, index, 6)
        ActivityUtil.startActivity(context, intent)
    }

    private var libraryItem: EdmodoLibraryItem? = null
    private fun loadLibraryItem() {
        val id = question?.libraryItemId
        if (id == null || id <= 0) {
            return
        }

        // The question setter has just rebuilt nonMediaAttachments without the item, so an item
        // with the same id is put back without another request.
        if (libraryItem?.id != id) {
            launchUI {
                try {
                    val item = withIO {
                        OneAPI.service.getLibraryItemById(id)
                    }

                    // Ignore the result if the question changed meanwhile.
                    if (item?.id == question?.libraryItemId) {
                        libraryItem = item
                        showLibraryItem()
                    }
                } catch (e: NetworkError) {
                    // Only NetworkError is caught; the list then stays without the library item.
                    LogUtil.e(e) { "Error getting library item." }
                }
            }

        } else {
            showLibraryItem()
        }
    }

    // Shows the library item as the first non-media attachment.
    internal fun showLibraryItem() {
        libraryItem?.let {
            // The identity check stops a repeated call from adding the same item twice.
            if (nonMediaAttachments.getOrNull(0) != it) {
                nonMediaAttachments = nonMediaAttachments.toMutableList().apply {
                    add(0, it)
                }
                // Recomputes the count, so a question with one file and a library item shows a
                // label for 2.
                onDataUpdated()
            }
        }
    }
}
