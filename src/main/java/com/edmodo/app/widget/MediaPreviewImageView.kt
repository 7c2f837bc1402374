/*
 * Stacks a preview image, a centered play-button icon and, on demand, a centered progress spinner
 * inside a FrameLayout. The roundedCorners attribute is read once during construction. It decides
 * whether the image child is a RoundedImageView with the standard corner radius and which
 * placeholder drawable every load uses. Loads go through ImageUtil into that child with
 * center-crop scaling. The image setters hide the play button, while the video setter leaves it to
 * showPlayButton and hidePlayButton.
 */
package com.edmodo.app.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.edmodo.androidlibrary.R
import com.edmodo.library.ui.util.ImageUtil
import com.github.siyamed.shapeimageview.RoundedImageView

import java.io.File

/**
 * Shows an image or video preview with an optional play button and loading indicator.
 *
 */

class MediaPreviewImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    // Rounded-corner or plain image. For radius corner, pass the roundedCorners to true
    // in your xml for this view.
    var imageView: ImageView? = null
        private set

    private var mPlayButtonImageView: ImageView? = null

    private var mProgressLoading: ProgressBar? = null

    private var mRoundedCorners: Boolean = false

    /**
     * Runs after the property initializers declared above, so the null children they start with
     * are replaced here.
     */
    init {
        init(context, attrs, defStyle)
    }

    fun setScaleType(scaleType: ImageView.ScaleType?) {
        imageView?.scaleType = scaleType
    }

    fun setImagePreview(imageUri: Uri?) {
        imageView?.let {
            ImageUtil.loadImage(context, imageUri, getCorrectDefaultImage(),
                ImageView.ScaleType.CENTER_CROP, it)
        }
        mPlayButtonImageView?.visibility = View.GONE
    }

    fun setImagePreview(imageUrl: String?) {
        imageView?.let {
            ImageUtil.loadImage(context, imageUrl, getCorrectDefaultImage(),
                ImageView.ScaleType.CENTER_CROP, it)
        }
        mPlayButtonImageView?.visibility = View.GONE
    }

    /**
     * Unlike the image setters, this leaves the play button's visibility as it was. The last
     * argument is true only when the view has square corners.
     */
    fun setVideoPreview(videoFile: File?) {
        imageView?.let {
            ImageUtil.loadImage(context, videoFile, getCorrectDefaultImage(),
                ImageView.ScaleType.CENTER_CROP, it, !mRoundedCorners)
        }
    }

    fun showPlayButton() {
        mPlayButtonImageView?.visibility = View.VISIBLE
    }

    fun hidePlayButton() {
        mPlayButtonImageView?.visibility = View.GONE
    }

    /**
     * Builds the spinner only on the first call, tints it white and adds it centered. Because it
     * is added after the children from init, it draws on top of them. Later calls only make it
     * visible again.
     */
    fun showLoading() {
        if (mProgressLoading == null) {
            mProgressLoading = ProgressBar(context)
            setProgressBarColor(R.color.white, mProgressLoading!!)
            mProgressLoading?.let {
                val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER)
                addView(it, params)
            }
        }
        mProgressLoading?.visibility = View.VISIBLE
    }

    fun hideLoading() {
        mProgressLoading?.visibility = View.GONE
    }

    /**
     * The indeterminate drawable is wrapped so DrawableCompat can apply the tint, then the
     * unwrapped drawable is set back on the bar.
     */
    private fun setProgressBarColor(colorId: Int, progressBar: ProgressBar) {
        val drawable = progressBar.indeterminateDrawable
        if (drawable != null) {
            val wrappedDrawable = DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, colorId))
            progressBar.indeterminateDrawable = DrawableCompat.unwrap(wrappedDrawable)
        }
        progressBar.requestLayout()
    }

    private fun init(context: Context, attributeSet: AttributeSet?, defStyle: Int) {
        val typedArray = context.obtainStyledAttributes(attributeSet,
            R.styleable.MediaPreviewImageView,
            defStyle, 0)

        // Defaults to false, so without the attribute a plain ImageView and the square placeholder
        // are used.
        mRoundedCorners =
            typedArray.getBoolean(R.styleable.MediaPreviewImageView_roundedCorners, false)

        typedArray.recycle()

        if (mRoundedCorners) {
            imageView = RoundedImageView(context)
            (imageView as RoundedImageView).setRadius(
                resources.getDimensionPixelSize(DIMEN_CORNER_RADIUS))
        } else {
            imageView = ImageView(context)
        }
        imageView?.let {
            it.adjustViewBounds = true
            it.scaleType = ImageView.ScaleType.FIT_XY
            val imageViewLayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

            imageViewLayoutParams.gravity = Gravity.CENTER
            // Added before the play button, so the play button draws over the image.
            addView(it, imageViewLayoutParams)
        }

        mPlayButtonImageView = ImageView(context)
        mPlayButtonImageView?.let {
            it.setImageResource(R.drawable.video_play_button)
            it.visibility = View.GONE
            val layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER
            addView(it, layoutParams)
        }
    }

    /**
     * Keeps the placeholder's shape consistent with the corner style chosen in init.
     */
    private fun getCorrectDefaultImage(): Int {
        return if (mRoundedCorners) {
            DRAWABLE_PLACEHOLDER_ROUNDED
        } else {
            DRAWABLE_PLACEHOLDER
        }
    }

    companion object {
        private val DRAWABLE_PLACEHOLDER = R.drawable.edm_default_image_preview
        private val DRAWABLE_PLACEHOLDER_ROUNDED = R.drawable.default_image_preview_rounded
        private val DIMEN_CORNER_RADIUS = R.dimen.standard_corner_radius
    }

}
