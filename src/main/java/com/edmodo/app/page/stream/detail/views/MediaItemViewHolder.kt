package com.edmodo.app.page.stream.detail.views

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.MediaType
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.app.util.VideoUtil
import com.edmodo.app.widget.MediaPreviewImageView
import com.edmodo.app.widget.tint.TintableImageView
import com.edmodo.library.core.LogUtil
import com.edmodo.library.ui.progressbar.EdmCircleProgressBar
import kotlin.math.max

/**
 * A media item view holder within a media list.
 *
 * @param itemView The view that should be shown.
 * @param isAdding Whether the view is about adding or removing from a given list.
 */
class MediaItemViewHolder(
    itemView: View,
    isAdding: Boolean,
    listener: MediaItemViewHolderListener
) : RecyclerView.ViewHolder(itemView) {
    private val mRootView: View
    private val mImageView: MediaPreviewImageView
    private val mActionImageView: TintableImageView
    private val mLoadingContainer: View
    private val mCpbProgress: EdmCircleProgressBar
    private val mIsAdding: Boolean = isAdding
    private val mListener: MediaItemViewHolderListener = listener
    /**
     * Returns the current local file.
     */
    var localFile: LocalFile? = null
        private set

    init {
        mRootView = itemView.findViewById<View>(R.id.rootView)
        mImageView = itemView.findViewById<MediaPreviewImageView>(R.id.imageViewMediaGalleryItem)
        mActionImageView = itemView.findViewById<TintableImageView>(R.id.imageViewAction)
        mLoadingContainer = itemView.findViewById<View>(R.id.loadingContainer)
        mCpbProgress = itemView.findViewById<EdmCircleProgressBar>(R.id.cpbProgress)

        val context = mActionImageView.getContext()
        // The icon and tint depend only on the mode given at construction; binds change only
        // visibility and clicks.
        if (mIsAdding) {
            mActionImageView.setImageResource(DRAWABLE_ADDED)
            mActionImageView.setColorFilter(
                ContextCompat.getColorStateList(
                    context, TINT_BLUE
                )
            )
        } else {
            mActionImageView.setImageResource(DRAWABLE_REMOVE)
            mActionImageView.setColorFilter(
                ContextCompat.getColorStateList(
                    context, TINT_GRAY
                )
            )
        }
    }

    /**
     * Sets the file to be one of the items of a media list. If [fileDeletionAllowed] is
     * `true`, a clickable remove button is shown in the corner of the item view. Otherwise,
     * nothing is displayed.
     */
    fun setItem(file: LocalFile?, isSelected: Boolean, isLoading: Boolean, fileDeletionAllowed: Boolean) {
        localFile = file
        // The lambda reads adapterPosition and localFile at click time, so it reports the current
        // position and file even after the holder has been moved or rebound.
        mRootView.setOnClickListener { v: View? -> mListener.onMediaItemSelected(adapterPosition, localFile) }

        val type = FileUtil.getMediaTypeFromFileExtension(file?.originalFilename)
        // The media type code from FileUtil picks the preview: an image gives an image preview and
        // a video gives a video thumbnail. Any other value is logged and the previous image stays.
        if (type == MediaType.IMAGE) {
            // Preview photo.
            mImageView.setImagePreview(file?.uri)
        } else if (type == MediaType.VIDEO) {
            // Video thumbnail.
            VideoUtil.setOrCreateVideoThumbnail(mImageView, file?.uri)
        } else {
            LogUtil.e { "Invalid media type: $type" }
        }

        // With a null file, or one with no percentage, the value 0 is used, which gives a
        // determinate bar at 0.
        val uploadPercentage = file?.uploadPercentage ?: 0
        // The progress overlay must be set before the action button, because the visibility check
        // for the button reads the overlay state.
        setLoadingProgressBarVisibility(isLoading, uploadPercentage)

        if (mIsAdding) {
            // For 'adding' behavior, only shows the check mark for selected.
            if (isSelected) {
                // Even when the item is selected, the check mark stays hidden while the loading
                // overlay is visible.
                setActionImageViewVisibility()
            } else {
                mActionImageView.setVisibility(View.GONE)
            }
        } else {
            // For 'removing' behavior, the action image should be shown once file deletion is
            // allowed.
            if (fileDeletionAllowed) {
                setActionImageViewVisibility()
                // The listener is replaced on each bind with the file being bound, so it is never
                // removed from a recycled holder. It is not reachable while the button is hidden.
                mActionImageView.setOnClickListener { v: View? -> mListener.onMediaItemRemoved(localFile) }
            } else {
                mActionImageView.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Sets the file to be shown in a media list. If [fileDeletionAllowed] is `true`, a
     * clickable remove button is shown in the corner of the item view. Otherwise, nothing is
     * displayed.
     */
    fun setItem(file: File, fileDeletionAllowed: Boolean) {
        // Captures the file at bind time, unlike the LocalFile overload, while the position is
        // still read at click time.
        mRootView.setOnClickListener { v: View? -> mListener.onMediaItemSelected(adapterPosition, file) }

        // Load the image of the file.
        AttachmentsUtil.loadImage(mImageView, file)
        // A remote File never shows progress, so the overlay is hidden before the action button
        // visibility is checked.
        mLoadingContainer.setVisibility(View.GONE)

        if (fileDeletionAllowed) {
            setActionImageViewVisibility()
            mActionImageView.setOnClickListener { v: View? -> mListener.onMediaItemRemoved(file) }
        } else {
            mActionImageView.setVisibility(View.GONE)
        }
    }

    /**
     * A negative value makes the bar indeterminate. Any other value is shown as one less, clamped
     * at 0: for example 100 shows as 99, and 0 or 1 show as 0.
     */
    fun setLoadingProgressBarVisibility(isLoading: Boolean, uploadPercentage: Int) {
        if (isLoading) {
            mLoadingContainer.setVisibility(View.VISIBLE)

            // Below 0 means that the progress should be set to indeterminate.
            mCpbProgress.setIndeterminate(uploadPercentage < 0)

            // Subtract 1 before setting the progress to the circle progress bar, never going
            // below 0.
            mCpbProgress.setProgress(max(0, uploadPercentage - 1))
        } else {
            mLoadingContainer.setVisibility(View.GONE)
        }
    }

    /**
     * The result depends on the overlay state at the time of the call, so a later progress update
     * does not bring back the button.
     */
    private fun setActionImageViewVisibility() {
        // Action image view should not be shown when there is a loading container showing.
        if (mLoadingContainer.getVisibility() == View.GONE) {
            mActionImageView.setVisibility(View.VISIBLE)
        } else {
            mActionImageView.setVisibility(View.GONE)
        }
    }

    /**
     * Listener for managing the media items.
     */
    interface MediaItemViewHolderListener {
        /**
         * Called when a media item is selected.
         */
        fun onMediaItemSelected(position: Int, file: LocalFile?) {
        }

        /**
         * Called when a media item is removed.
         */
        fun onMediaItemRemoved(file: LocalFile?)

        /**
         * Returns whether a media item is uploading.
         */
        fun isMediaItemUploading(file: LocalFile?): Boolean

        /**
         * Called when a media item is selected.
         */
        fun onMediaItemSelected(position: Int, file: File?) {
        }

        /**
         * Called when a media item is removed.
         */
        fun onMediaItemRemoved(file: File?)

        /**
         * Called when a media item is selected.
         *
         * @return Whether the event is handled by the listener. If `true`, this event
         * will not be propagated further.
         */
        fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
            // The default does not intercept, so the selection callbacks always run.
            return false
        }
    }

    companion object {
        val LAYOUT_ID_RECT_SMALL: Int = R.layout.media_item_rect_small
        val LAYOUT_ID_RECT_LARGE: Int = R.layout.media_item_rect_large
        val LAYOUT_ID_SQUARE: Int = R.layout.media_item_square

        private val DRAWABLE_ADDED = R.drawable.ic_check_circle_white_24dp
        private val DRAWABLE_REMOVE = R.drawable.ic_remove_white_24dp

        private val TINT_BLUE = R.color.blue_text_selector
        private val TINT_GRAY = R.color.tint_gray_selector
    }
}
