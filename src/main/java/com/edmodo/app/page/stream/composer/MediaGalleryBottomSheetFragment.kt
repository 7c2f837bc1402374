/*
 * Shows a bottom sheet with two horizontally scrolling rows of image and video previews from
 * device storage, newest first, and records which items the user picks. A CursorLoader queries
 * MediaStore, and its cursor is handed to the adapter. The adapter reports taps back through
 * listener callbacks, which toggle URIs in the selection list up to a limit. When the sheet is
 * dismissed, that list goes to the listener. LocalFiles and adapter positions are cached by URI so
 * that a video-thumbnail broadcast can refresh one cell, and all of this state survives recreation
 * as parallel lists in a Bundle.
 */
package com.edmodo.app.page.stream.composer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.VideoThumbnailService
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.util.TypeUtil
import com.edmodo.app.widget.adapter.itemdecoration.SpacingItemDecoration
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment
import com.edmodo.app.widget.tint.TintableImageView
import com.edmodo.library.core.kotlin.applyArguments

/**
 * Presents in a bottom sheet, a horizontal-scrollable gallery of image and video previews from the device media storage.
 */
class MediaGalleryBottomSheetFragment : ShowOnResumeBottomSheetDialogFragment(),
                                        MediaItemViewHolder.MediaItemViewHolderListener,
                                        MediaGalleryAdapter.MediaGalleryAdapterListener,
                                        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onViewCreated and null before then, so every notify call goes through a safe
     * call.
     */
    private var mAdapter: MediaGalleryAdapter? = null
    /**
     * Set by onAttach when the host context implements the interface, or by the chaining setter;
     * whichever runs last wins.
     */
    private var mListener: MediaGalleryBottomSheetFragmentListener? = null

    /*
     * **************************************************************
     * Stateful fields
     * **************************************************************
     */
    private var mSelectedItems = mutableListOf<Uri?>()

    /**
     * Bit flags: 1 is images, 2 is videos and 3 is both. It stays 0 until onCreate reads the
     * bundle, and 0 falls into the both-types branches.
     */
    private var mResultType: Int = 0

    /**
     * Maximum number of selected URIs; newInstance defaults it to Int.MAX_VALUE. If onCreate finds
     * no bundle it stays 0, and no item can then be added.
     */
    private var mResultLimit: Int = 0

    /**
     * LocalFile objects the adapter built, keyed by content URI, so rebinding a cell can reuse one
     * instead of rebuilding it.
     */
    private var mLocalFileMap = mutableMapOf<Uri, LocalFile?>()
    /**
     * Last adapter position at which each URI was bound; onVideoThumbnailCreated uses it to
     * refresh only that cell.
     */
    private var mVideoPositionMap = mutableMapOf<Uri, Int>()

    /*
     * **************************************************************
     * Single overrides for performance or modification
     * **************************************************************
     */
    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
        // The qualified super call picks the MediaItemViewHolderListener implementation by name.
        return super<MediaItemViewHolder.MediaItemViewHolderListener>.onInterceptMediaItemSelected(position, attachments)
    }

    /**
     * Gallery entries are local media that are not being uploaded, so no cell shows upload
     * progress.
     */
    override fun isMediaItemUploading(localFile: LocalFile?): Boolean {
        return false
    }

    override fun isSelectedItem(uri: Uri?): Boolean {
        // Matching uses Uri equality, so a pre-attached URI from newInstance shows as selected
        // when its cell binds.
        return mSelectedItems.contains(uri)
    }

    /**
     * Registered only between onResume and onPause. Broadcasts with no video URI are dropped by
     * the elvis return.
     */
    private val mVideoThumbnailReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onVideoThumbnailCreated(VideoThumbnailService.getVideoUri(intent) ?: return)
        }
    }

    /*
     * **************************************************************
     * Overridden methods from dependencies
     * **************************************************************
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE)
        // Only an exact 1 or 2 narrows the query; 3 (RESULT_TYPE_ALL), 0 or any other value
        // reaches the else branch and matches both media types. The values are inlined into the
        // selection, so no selection args are passed.
        val selection = when (mResultType) {
            RESULT_TYPE_IMAGE -> "media_type=${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}"
            RESULT_TYPE_VIDEO -> "media_type=${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"
            else -> "media_type=${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} OR " +
                "media_type=${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"
        }

        // Queries the external MediaStore files table with the application context, sorted newest
        // first by date_added.
        return CursorLoader(
            Edmodo.getInstance(),
            MediaStore.Files.getContentUri("external"),
            projection,
            selection,
            null,
            "date_added DESC")
    }

    override fun getLayoutId(): Int {
        return R.layout.media_gallery_bottom_sheet_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val resultType = mResultType

        // Update title with the correct string based on allowed result types
        val titleTextView = requireView().findViewById<TextView>(R.id.titleTextView)
        // The title follows the same 1, 2 or anything-else split as the loader query.
        when (resultType) {
            RESULT_TYPE_IMAGE -> {
                titleTextView.setText(R.string.tap_to_add_photo)
            }

            RESULT_TYPE_VIDEO -> {
                titleTextView.setText(R.string.tap_to_add_video)
            }

            else -> {
                titleTextView.setText(R.string.tap_to_add_photo_or_video)
            }
        }

        requireView().findViewById<TintableImageView>(R.id.imageViewCloseMediaGallery).setOnClickListener { dismiss() }
        requireView().findViewById<TintableImageView>(R.id.imageViewTakePhoto).setOnClickListener {
            // The listener is told before dismiss, and dismiss then triggers onDismiss, which also
            // reports the current selection.
            if (mListener != null) mListener!!.onTakePhotoButtonClick()
            dismiss()
        }
        requireView().findViewById<TintableImageView>(R.id.imageViewOpenGallery).setOnClickListener {
            if (mListener != null) mListener!!.onOpenGalleryButtonClick()
            dismiss()
        }

        // Two rows in a horizontal grid, so the gallery scrolls sideways.
        val layoutManager = GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        val itemDecorationSpacing =
            resources.getDimension(R.dimen.recycler_view_item_decoration_spacing).toInt()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            SpacingItemDecoration(itemDecorationSpacing))

        // This fragment serves as both the adapter listener and the view-holder listener, which
        // route selection and caching back here.
        mAdapter = MediaGalleryAdapter(view.context, this@MediaGalleryBottomSheetFragment, this@MediaGalleryBottomSheetFragment)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        // restartLoader with id 0 discards any earlier loader, so a recreated view always runs a
        // fresh query; the result arrives in onLoadFinished.
        LoaderManager.getInstance(this@MediaGalleryBottomSheetFragment).restartLoader(0, null, this)
    }

    override fun onResume() {
        super.onResume()

        val activity = activity
        if (isAdded && activity != null) {
            // Paired with the unregister in onPause, so thumbnail updates arrive only while the
            // sheet is visible.
            LocalBroadcastManager.getInstance(activity).registerReceiver(mVideoThumbnailReceiver, VideoThumbnailService.intentFilter)
        }
    }

    override fun onPause() {
        val activity = activity
        if (isAdded && activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mVideoThumbnailReceiver)
        }

        super.onPause()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs on every kind of close: the close button, either action button and the automatic
        // close after a single pick. It passes the live selection list.
        if (mListener != null) mListener!!.onMediaGalleryClosed(mSelectedItems)
        super.onDismiss(dialog)
    }

    /**
     * The gallery never removes attachments, so this callback is ignored.
     */
    override fun onMediaItemRemoved(attachedFile: File?) {
        // Do nothing
    }

    override fun onMediaItemRemoved(localFile: LocalFile?) {
        // Do nothing
    }

    /**
     * Selection by server File does not apply to local media.
     */
    override fun onMediaItemSelected(position: Int, attachedFile: File?) {
        // Do nothing
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that implements the interface gets callbacks without an explicit setter call.
        if (context is MediaGalleryBottomSheetFragmentListener) {
            mListener = context
        }
    }

    override fun onMediaItemSelected(position: Int, localFile: LocalFile?) {
        val uri = localFile?.uri
        // Tapping toggles the item. With a limit of 3 and 3 items already selected, tapping a new
        // item changes nothing, while tapping a selected one removes it. Only the tapped cell is
        // re-bound.
        if (mSelectedItems.contains(uri)) {
            mSelectedItems.remove(uri)
            mAdapter?.notifyItemChanged(position)
        } else if (mSelectedItems.size < mResultLimit) {
            mSelectedItems.add(uri)
            mAdapter?.notifyItemChanged(position)
        }

        // Single-pick mode closes as soon as one item is selected. If one URI was pre-attached
        // with a limit of 1, tapping any other item adds nothing but still closes the sheet.
        if (mResultLimit == 1 && mSelectedItems.size == 1) {
            this@MediaGalleryBottomSheetFragment.dismiss()
        }
    }

    override fun getCachedLocalFile(uri: Uri?): LocalFile? {
        return mLocalFileMap[uri]
    }

    /**
     * Entries without a URI are not cached. A later bind of the same URI overwrites its stored
     * position.
     */
    override fun setCachedLocalFile(localFile: LocalFile?, position: Int) {
        val uri = localFile?.uri
        if (uri != null) {
            mLocalFileMap[uri] = localFile
            mVideoPositionMap[uri] = position
        }
    }

    /*
     * **************************************************************
     * Loader callbacks
     * **************************************************************
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // The loader owns the cursor. onLoaderReset clears the adapter's reference so it stops
        // reading a cursor the loader may close.
        mAdapter?.setCursor(data)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        mAdapter?.setCursor(null)
    }

    /**
     * Sets the listener for this fragment.
     *
     * @param listener Class which will receive callbacks for the possible actions this fragment can take.
     * @return Instance of this fragment for chain calling.
     */
    fun setMediaGalleryBottomSheetFragmentListener(listener: MediaGalleryBottomSheetFragmentListener): MediaGalleryBottomSheetFragment {
        // Returns this so it can be chained after newInstance.
        mListener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes precedence over the arguments; both use the same keys, so one read
        // path serves both.
        val bundle = savedInstanceState ?: arguments
        bundle?.let {
            // A missing list yields an empty selection rather than null.
            mSelectedItems = it.getParcelableArrayList(KEY_SELECTED_ITEMS) ?: mutableListOf()
            mResultType = it.getInt("result_types")
            mResultLimit = it.getInt("result_limit")

            // Each map was saved as two parallel lists, keys and values, which TypeUtil.toMap
            // joins back together. A null result becomes an empty map.
            mLocalFileMap = TypeUtil.toMap(
                it.getParcelableArrayList<Uri>(KEY_LOCAL_FILE_MAP_URIS),
                it.getParcelableArrayList<LocalFile>(KEY_LOCAL_FILE_MAP_LOCAL_FILES)) as MutableMap<Uri, LocalFile?>? ?: mutableMapOf()

            mVideoPositionMap = TypeUtil.toMap(
                it.getParcelableArrayList<Uri>(KEY_VIDEO_POSITION_URIS),
                it.getIntegerArrayList(KEY_VIDEO_POSITION_INDEXES)) as MutableMap<Uri, Int>? ?: mutableMapOf()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Null URIs are filtered out, so a null selection entry does not survive recreation.
        outState.putParcelableArrayList(KEY_SELECTED_ITEMS, ArrayList(mSelectedItems.filterNotNull()))
        outState.putInt("result_types", mResultType)
        outState.putInt("result_limit", mResultLimit)

        // TypeUtil.toPair yields keys and values as a pair, stored under separate keys for
        // onCreate to rebuild.
        val localFileMapPair = TypeUtil.toPair(mLocalFileMap)
        outState.putParcelableArrayList(KEY_LOCAL_FILE_MAP_URIS, localFileMapPair?.first?.filterNotNullTo(ArrayList<Uri>()))
        outState.putParcelableArrayList(KEY_LOCAL_FILE_MAP_LOCAL_FILES, localFileMapPair?.second?.filterNotNullTo(ArrayList<LocalFile>()))

        val videoPositionMapPair = TypeUtil.toPair(mVideoPositionMap)
        outState.putParcelableArrayList(KEY_VIDEO_POSITION_URIS, videoPositionMapPair?.first?.filterNotNullTo(ArrayList<Uri>()))
        outState.putIntegerArrayList(KEY_VIDEO_POSITION_INDEXES, videoPositionMapPair?.second?.filterNotNullTo(ArrayList<Int>()))
        super.onSaveInstanceState(outState)
    }

    /*
     * **************************************************************
     * Private helper methods
     * **************************************************************
     */
    private fun onVideoThumbnailCreated(videoUri: String) {
        // The broadcast carries the URI as a string. If no video with that URI has been bound, the
        // lookup is null and nothing refreshes.
        mVideoPositionMap[Uri.parse(videoUri)]?.apply {
            mAdapter?.notifyItemChanged(this)
        }
    }

    /**
     * Implemented by the host, or set through the setter, to receive the final selection and the
     * two action-button requests.
     */
    interface MediaGalleryBottomSheetFragmentListener {
        fun onMediaGalleryClosed(galleryAttachmentUris: List<Uri?>)

        fun onOpenGalleryButtonClick()

        fun onTakePhotoButtonClick()
    }

    companion object {
        /**
         * RESULT_TYPE_ALL is 1 or 2, which is 3; only the exact values 1 and 2 narrow the query.
         */
        const val RESULT_TYPE_IMAGE = 1
        const val RESULT_TYPE_VIDEO = 2
        const val RESULT_TYPE_ALL = RESULT_TYPE_IMAGE or RESULT_TYPE_VIDEO

        /*
         * **************************************************************
         * Constants
         * **************************************************************
         */
        private const val KEY_SELECTED_ITEMS = "selected_items"

        private const val KEY_LOCAL_FILE_MAP_URIS = "local_file_map_uris"

        private const val KEY_LOCAL_FILE_MAP_LOCAL_FILES = "local_file_map_local_files"

        private const val KEY_VIDEO_POSITION_URIS = "video_position_uris"

        private const val KEY_VIDEO_POSITION_INDEXES = "video_position_indexes"

        /**
         * Creates an instance of the bottom sheet fragments, given the required parameters.
         *
         * @param attachedUris List of any pre-attached URIs.
         * @param resultTypes Defines which types of results this fragment will be limited to. Pass a value either
         * [RESULT_TYPE_IMAGE], [RESULT_TYPE_VIDEO] or an OR'd combination of these two.
         * @param resultLimit Defines the number of results this fragment will go up to.
         * @return Instance of this fragment, which needs to be attached to a context and its listener defined.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            attachedUris: List<Uri>,
            resultTypes: Int = RESULT_TYPE_ALL,
            resultLimit: Int = Int.MAX_VALUE
        ): MediaGalleryBottomSheetFragment {
            // The pre-attached URIs become the initial selection, and the defaults allow both
            // types with no practical limit.
            return MediaGalleryBottomSheetFragment().applyArguments {
                putParcelableArrayList(KEY_SELECTED_ITEMS, ArrayList(attachedUris))
                putInt("result_types", resultTypes)
                putInt("result_limit", resultLimit)
            }
        }
    }
}
