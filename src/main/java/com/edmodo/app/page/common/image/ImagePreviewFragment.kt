/*
 * Displays one attachment as a zoomable image on a single pager page. The attachment arrives as a
 * Parcelable argument from newInstance and is saved back under the same "attachment" key.
 * onCreateView builds a MediaPreviewImageView. onViewCreated picks a preview model by the
 * attachment's concrete type, attaches a PhotoViewAttacher and asks the model to load the image.
 * When loading finishes, the ImageLoadingWrapper callbacks enable zoom on success or show an error
 * toast on failure, and hide the loading indicator either way.
 */
package com.edmodo.app.page.common.image

import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Formula
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMedia
import com.edmodo.app.page.common.image.model.FilePreviewModel
import com.edmodo.app.page.common.image.model.FormulaPreviewModel
import com.edmodo.app.page.common.image.model.GooglePreviewModel
import com.edmodo.app.page.common.image.model.ImagePreviewModel
import com.edmodo.app.page.common.image.model.LibraryPreviewModel
import com.edmodo.app.page.common.image.model.LocalFilePreviewModel
import com.edmodo.app.page.common.image.model.MultimediaItemModel
import com.edmodo.app.page.common.image.model.OneDrivePreviewModel
import com.edmodo.app.page.common.video.VideoPlayerActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.VideoUtil
import com.edmodo.app.widget.MediaPreviewImageView
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.ui.util.ImageUtil
import kotlin.jvm.JvmStatic
import uk.co.senab.photoview.PhotoViewAttacher

/**
 * Display a file preview image
 */
class ImagePreviewFragment : Fragment() {
    /**
     * One listener instance is shared with whichever model gets built, so its callbacks always act
     * on this fragment's view and attacher.
     */
    private val mImageLoadingListener: ImageLoadingWrapper = ImageLoadingWrapper()
    private var mAttacher: PhotoViewAttacher? = null
    private var mMediaPreviewImageView: MediaPreviewImageView? = null
    private var mAttachment: Attachable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns a null view when the fragment has no context, and in that case no preview model
        // is built later.
        val context = context
        var view: View? = null
        if (context != null) {
            mMediaPreviewImageView = MediaPreviewImageView(context)
            // Full width and wrapped height, centered in the page; CENTER_INSIDE scales large
            // images down without cropping.
            mMediaPreviewImageView?.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            mMediaPreviewImageView?.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
            view = mMediaPreviewImageView
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The model needs the image view from onCreateView, so it is built here. initAttacher runs
        // before loadImage, so mAttacher exists by the time onResourceReady calls setZoomable.
        val model = parseImageModel()
        if (context != null && isAdded && model != null) {
            initAttacher()
            model.loadImage()
        }
    }

    /**
     * Maps the attachment's runtime type to a model, passing the image view (held in the local
     * named activity). Only File, EdmodoLibraryItem and LocalFile models receive
     * mVideoClickListener. Any other type is logged and returns null, and then onViewCreated loads
     * nothing.
     */
    private fun parseImageModel(): ImagePreviewModel? {
        var model: ImagePreviewModel? = null
        val context = context
        val activity = mMediaPreviewImageView
        if (context != null && activity != null && isAdded) {
            when (mAttachment) {
                is File -> {
                    model = FilePreviewModel(
                        mAttachment as File,
                        context,
                        activity,
                        mImageLoadingListener,
                        mVideoClickListener
                    )
                }

                is EdmodoLibraryItem -> {
                    model = LibraryPreviewModel(
                        mAttachment as EdmodoLibraryItem,
                        context,
                        activity,
                        mImageLoadingListener,
                        mVideoClickListener
                    )
                }

                is OneDriveLibraryItem -> {
                    model = OneDrivePreviewModel(
                        mAttachment as OneDriveLibraryItem,
                        context, activity, mImageLoadingListener
                    )
                }

                is GoogleDriveLibraryItem -> {
                    model = GooglePreviewModel(
                        mAttachment as GoogleDriveLibraryItem,
                        context, activity, mImageLoadingListener
                    )
                }

                is LocalFile -> {
                    model = LocalFilePreviewModel(
                        mAttachment as LocalFile,
                        context, activity, mImageLoadingListener, mVideoClickListener
                    )
                }

                is Formula -> {
                    model = FormulaPreviewModel(
                        mAttachment as Formula,
                        context, activity, mImageLoadingListener
                    )
                }

                is MultiMedia -> {
                    model = MultimediaItemModel(
                        mAttachment as MultiMedia,
                        context, activity, mImageLoadingListener
                    )
                }

                else -> {
                    ExceptionLogUtil.log(IllegalArgumentException("Invalid attachable type:" + mAttachment))
                }
            }
        }

        return model
    }

    /**
     * Acts only when the attachment is a File whose downloadUrl equals the given URI exactly. A
     * thumbnail meant for another page's video is ignored.
     */
    fun setVideoThumbnail(videoUri: String?) {
        if (videoUri != null) {
            val file = if (mAttachment is File) mAttachment as File else null
            val videoUrl = file?.downloadUrl
            val imageView = mMediaPreviewImageView
            if (videoUri == videoUrl && imageView != null) {
                VideoUtil.setOrCreateVideoThumbnail(imageView, videoUri)
            }
        }
    }

    private fun initAttacher() {
        val view = mMediaPreviewImageView
        if (view != null) {
            // The false argument creates the attacher with zoom off; onResourceReady turns zoom on
            // once the real image is in place. The play button is hidden, and no tap listener is
            // set.
            mAttacher = PhotoViewAttacher(view.imageView, false)
            view.hidePlayButton()
            mAttacher?.setOnPhotoTapListener(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val setHasOptionsMenu = true
        // Enables the options menu. The attachment is then read from saved state if there is any,
        // or else from the arguments written by newInstance; both use the "attachment" key.
        this.setHasOptionsMenu(setHasOptionsMenu)

        (savedInstanceState ?: arguments)?.let { savedState ->
            mAttachment =
               savedState.getParcelable<Parcelable>("attachment") as Attachable?
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The cast requires the attachment to be Parcelable or null; any other type throws
        // ClassCastException.
        outState.putParcelable("attachment", mAttachment as Parcelable?)
        super.onSaveInstanceState(outState)
    }

    inner class ImageLoadingWrapper : ImageUtil.ImageLoadingListener {
        /**
         * Enables zoom and calls update so the attacher works from the loaded image rather than
         * the placeholder.
         */
        override fun onResourceReady() {
            mAttacher?.setZoomable(true)
            mAttacher?.update()
            hiddenLoading()
        }

        override fun onException() {
            ToastUtil.showLong(R.string.error_general)
            hiddenLoading()
        }

        /**
         * Not part of ImageUtil.ImageLoadingListener; it gives the same toast-and-hide handling as
         * onException.
         */
        fun onUnsupportedType() {
            ToastUtil.showLong(R.string.error_general)
            hiddenLoading()
        }

        private fun hiddenLoading() {
            val view = mMediaPreviewImageView
            view?.hideLoading()
        }
    }

    /**
     * Starts VideoPlayerActivity for the current attachment with PreviewAbility.SAVE. The property
     * is initialized when the fragment is constructed, so it is ready before onViewCreated hands
     * it to a model.
     */
    private val mVideoClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            ActivityUtil.startActivity(
                context,
                VideoPlayerActivity.createIntent(mAttachment, PreviewAbility.SAVE)
            )
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(item: Attachable?): ImagePreviewFragment {
            // The item is stored as a Parcelable argument, so it must be Parcelable or null.
            return ImagePreviewFragment().applyArguments {
                putParcelable("attachment", item as Parcelable?)
            }
        }
    }
}
