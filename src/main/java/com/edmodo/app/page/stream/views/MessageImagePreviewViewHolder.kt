/*
 * Lays out up to three File attachments of a message as a tiled preview and routes taps either to
 * a callback or straight to a video player. setImagePreview filters the attachments and picks one
 * of three layouts by count. Each layout resizes the percent-based views and sets the visibility
 * of the tiles and spacers. setImagePreview then attaches click listeners that carry each tile's
 * index into the filtered list. onMediaItemClick decides by file extension whether a tap goes to
 * MessageCallback or launches VideoPlayerActivity.
 */
package com.edmodo.app.page.stream.views

import android.view.View
import android.widget.TextView

import androidx.percentlayout.widget.PercentRelativeLayout
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.MediaType
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.common.video.VideoPlayerActivity
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.app.widget.MediaPreviewImageView

class MessageImagePreviewViewHolder(
        itemView: View,
        private val callback: MessageCallback?):
        RecyclerView.ViewHolder(itemView) {

    private val mImagePreviewContainer: PercentRelativeLayout
    private val mImageOneImageView: MediaPreviewImageView
    private val mImageTwoImageView: MediaPreviewImageView
    private val mImageThreeImageView: MediaPreviewImageView
    private val mImageFourContainer: View
    private val mImageFourImageView: MediaPreviewImageView
    private val mMoreImagesCountTextView: TextView
    private val mVerticalSpacer: View
    private val mHorizontalSpacer: View

    /**
     * All views are looked up once when the holder is created and reused on every bind; the fields
     * are non-null, so the layout is expected to hold every one of these ids.
     */
    init {
        mImagePreviewContainer = itemView.findViewById(R.id.imagePreviewContainer)
        mImageOneImageView = itemView.findViewById(R.id.imageViewImageOne)
        mImageTwoImageView = itemView.findViewById(R.id.imageViewImageTwo)
        mImageThreeImageView = itemView.findViewById(R.id.imageViewImageThree)
        mImageFourContainer = itemView.findViewById(R.id.imageFourContainer)
        mImageFourImageView = itemView.findViewById(R.id.imageViewImageFour)
        mMoreImagesCountTextView = itemView.findViewById(R.id.textViewMoreImagesCount)
        mVerticalSpacer = itemView.findViewById(R.id.verticalSpacer)
        mHorizontalSpacer = itemView.findViewById(R.id.horizontalSpacer)
    }

    /**
     * Sets the images onto the post.
     *
     * @param message the message displaying the images.
     */
    fun setImagePreview(message: Message) {
        // A message without attachments hides the whole preview, so a recycled row shows no stale
        // images.
        if (message.attachments == null) {
            mImagePreviewContainer.visibility = View.GONE
            return
        }

        // Only File instances survive the filter, so every index used below, including the click
        // positions, refers to this filtered list rather than to the raw attachments.
        val mediaAttachments = message.attachmentsForImagePreviewNotNull.filterIsInstance<File>()
        val attachmentCount = mediaAttachments.size

        if (attachmentCount == 0) {
            mImagePreviewContainer.visibility = View.GONE
            return
        } else {
            mImagePreviewContainer.visibility = View.VISIBLE
        }

        // Example: 5 files take the three-plus layout and show a count overlay, 2 files split the
        // row, and 1 file fills it.
        if (attachmentCount >= 3) {
            showThreePlusImages(mediaAttachments)
        } else if (attachmentCount == 2) {
            showTwoImages(mediaAttachments)
        } else {
            showOneImage(mediaAttachments)
        }

        // Tile positions follow what each layout loads: tile one holds item 0 and tile two item 1
        // in the two-image layout; in the three-plus layout, tile three holds item 1 and the
        // fourth container item 2. Hidden tiles are GONE and get no taps, so a tapped index always
        // exists in the list.
        mImageOneImageView.setOnClickListener {
            onMediaItemClick(message, 0, mediaAttachments)
        }

        mImageTwoImageView.setOnClickListener {
            onMediaItemClick(message, 1, mediaAttachments)
        }

        mImageThreeImageView.setOnClickListener {
            onMediaItemClick(message, 1, mediaAttachments)
        }

        mImageFourContainer.setOnClickListener {
            onMediaItemClick(message, 2, mediaAttachments)
        }
    }

    /**
     * Shows the three image preview layout and loads the image attachments.
     *
     * @param mediaAttachments the list of images to display.
     */
    private fun showThreePlusImages(mediaAttachments: List<File>) {
        // Layout: a 65% wide image on the left and two 35% wide, half-height tiles stacked on the
        // right; the layout params are changed in place rather than replaced.
        var params = mImageOneImageView.layoutParams as PercentRelativeLayout.LayoutParams
        params.percentLayoutInfo.widthPercent = 0.65f

        AttachmentsUtil.loadImage(mImageOneImageView, mediaAttachments[0])

        // Tile two is unused here; tile three takes its place beside the first image.
        mImageTwoImageView.visibility = View.GONE

        mImageThreeImageView.visibility = View.VISIBLE
        params = mImageThreeImageView.layoutParams as PercentRelativeLayout.LayoutParams
        params.percentLayoutInfo.widthPercent = 0.35f
        params.percentLayoutInfo.heightPercent = 0.5f

        AttachmentsUtil.loadImage(mImageThreeImageView, mediaAttachments[1])

        mImageFourContainer.visibility = View.VISIBLE
        mImageFourImageView.visibility = View.VISIBLE
        params = mImageFourContainer.layoutParams as PercentRelativeLayout.LayoutParams
        params.percentLayoutInfo.widthPercent = 0.35f
        params.percentLayoutInfo.heightPercent = 0.5f

        AttachmentsUtil.loadImage(mImageFourImageView, mediaAttachments[2])

        // The overlay counts files beyond the three shown, so 7 files pass size - 3 = 4 as the
        // plus_x argument.
        if (mediaAttachments.size > 3) {
            mMoreImagesCountTextView.visibility = View.VISIBLE
            val moreImageCountString = mMoreImagesCountTextView.context
                    .getString(R.string.plus_x, mediaAttachments.size - 3)

            mMoreImagesCountTextView.text = moreImageCountString
        } else {
            mMoreImagesCountTextView.visibility = View.GONE
        }

        // This is the only layout that shows both spacers; the two-image layout keeps only the
        // vertical one and the single image shows neither.
        mVerticalSpacer.visibility = View.VISIBLE
        mHorizontalSpacer.visibility = View.VISIBLE
    }

    /**
     * Shows the two image preview layout and loads the image attachments.
     *
     * @param imageAttachments the list of images to display.
     */
    private fun showTwoImages(imageAttachments: List<File>) {
        // Two equal halves; the right half reuses tile two, and the views belonging only to the
        // three-plus layout are hidden.
        var params = mImageOneImageView.layoutParams as PercentRelativeLayout.LayoutParams
        params.percentLayoutInfo.widthPercent = 0.5f

        AttachmentsUtil.loadImage(mImageOneImageView, imageAttachments[0])

        mImageTwoImageView.visibility = View.VISIBLE
        params = mImageTwoImageView.layoutParams as PercentRelativeLayout.LayoutParams
        params.percentLayoutInfo.widthPercent = 0.5f

        AttachmentsUtil.loadImage(mImageTwoImageView, imageAttachments[1])

        mImageThreeImageView.visibility = View.GONE
        mImageFourContainer.visibility = View.GONE
        mImageFourImageView.visibility = View.GONE
        mMoreImagesCountTextView.visibility = View.GONE

        mVerticalSpacer.visibility = View.VISIBLE
        mHorizontalSpacer.visibility = View.GONE
    }

    /**
     * Shows the one image preview layout and loads the image attachments.
     *
     * @param imageAttachments the list of images to display.
     */
    private fun showOneImage(imageAttachments: List<File>) {
        // A single image spans the full width, so every other tile, the count overlay and both
        // spacers are hidden.
        val params = mImageOneImageView.layoutParams as PercentRelativeLayout.LayoutParams
        params.percentLayoutInfo.widthPercent = 1f

        AttachmentsUtil.loadImage(mImageOneImageView, imageAttachments[0])

        mImageTwoImageView.visibility = View.GONE
        mImageThreeImageView.visibility = View.GONE
        mImageFourContainer.visibility = View.GONE
        mImageFourImageView.visibility = View.GONE
        mMoreImagesCountTextView.visibility = View.GONE

        mVerticalSpacer.visibility = View.GONE
        mHorizontalSpacer.visibility = View.GONE
    }

    /**
     * The media type comes from the extension of the file's title, so a title without a recognised
     * extension falls into the else branch.
     */
    private fun onMediaItemClick(message: Message, position: Int, mediaAttachments: List<File>) {

        val mediaType = FileUtil.getMediaTypeFromFileExtension(
                mediaAttachments[position].title)

        when (mediaType) {
            MediaType.IMAGE -> {
                // With a null callback the tap does nothing.
                callback?.onMediaPreviewItemClick(message, position)
            }
            MediaType.VIDEO -> {
                // Only a lone video plays directly, using item 0, which is the tapped one since a
                // single file fills tile one; with more files, videos go through the callback like
                // images.
                if (mediaAttachments.size == 1) {
                    launchVideoPlayerActivity(mediaAttachments[0])
                } else {
                    callback?.onMediaPreviewItemClick(message, position)
                }
            }
            else -> {
                // Unknown types are only logged, and the tap has no visible effect.
                ExceptionLogUtil.log(IllegalArgumentException(
                        "Trying to load image/video with invalid media type: $mediaType"))
            }
        }
    }

    /**
     * Starts the player from the preview container's context; the number 6 is passed unchanged to
     * createIntent.
     */
    private fun launchVideoPlayerActivity(file: File) {
        ActivityUtil.startActivity(mImagePreviewContainer.context,
                VideoPlayerActivity.createIntent(file, 6))
    }

    companion object {
        val LAYOUT_ID = R.layout.lib_message_image_preview
        private const val PERCENT_100 = 1f
        private const val PERCENT_65 = 0.65f
        private const val PERCENT_50 = 0.5f
        private const val PERCENT_35 = 0.35f
    }
}
