package com.edmodo.app.page.attachment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import com.edmodo.app.base.BaseDataFragment
import com.edmodo.app.constant.MediaType
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMedia
import com.edmodo.app.page.stream.composer.SketchTrackingUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.app.util.PublisherLinkUtil
import com.edmodo.app.widget.bottomsheet.MediaSelectionBottomSheetFragment

/**
 * Base for screens that hold attachments, kept as two lists: media (images or videos) and
 * everything else. Both lists survive configuration changes through the saved instance state.
 */
abstract class BaseAttachmentsFragment<T : Parcelable> : BaseDataFragment<T>(),
        AttachmentManager.AttachmentManagerListener, SketchTrackingUtil.SketchInitiator, AttachOperationCallback {

    /** Manager to create attachments from media producing activities, launches intents, handles photos captured through the camera.  */
    protected var mAttachmentManager: EdmodoAttachmentManager? = null

    /** Attachments that are images or videos.  */
    val mMediaAttachments = ArrayList<Attachable>()

    /** All other attachments.  */
    val mNonMediaAttachments = ArrayList<Attachable>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The manager is created before restoring state so it can recover its own pending
        // requests, such as a camera capture, from the same bundle.
        mAttachmentManager = createAttachmentManager()
        mAttachmentManager?.onRestoreInstanceState(savedInstanceState)

        // Restored items are appended to whatever the lists already hold; on a first creation
        // there is no bundle and both lists stay empty.
        if (savedInstanceState != null) {
            val mediaAttachments = savedInstanceState.getParcelableArrayList<Attachable>("media_attachments")
            mediaAttachments?.let { mMediaAttachments.addAll(it) }

            val nonMediaAttachments = savedInstanceState.getParcelableArrayList<Attachable>("attachments")
            nonMediaAttachments?.let { mNonMediaAttachments.addAll(it) }
        }
    }

    /**
     * Creates the [EdmodoAttachmentManager] during [onCreate]
     */
    protected abstract fun createAttachmentManager(): EdmodoAttachmentManager?

    override fun onSaveInstanceState(outState: Bundle) {
        mAttachmentManager?.onSaveInstanceState(outState)
        // These keys must match the ones read in onCreate, or attachments are lost on rotation.
        outState.putParcelableArrayList("media_attachments", mMediaAttachments)
        outState.putParcelableArrayList("attachments", mNonMediaAttachments)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The manager gets the first chance at the result; only codes it does not consume, or
        // every code when there is no manager, reach the default handling.
        if (mAttachmentManager == null || !mAttachmentManager!!.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Marking the file as uploaded lets onAttachmentChange and the menu see the finished state.
     */
    override fun onS3UploadSuccess(localFile: LocalFile) {
        localFile.isUploaded = true
        onAttachmentChange()

        // Refresh the options menu now that the upload state has changed
        activity?.invalidateOptionsMenu()
    }

    /**
     * A failed upload removes the file from whichever list holds it, matched by id rather than by
     * identity.
     */
    override fun onS3UploadFailure(localFile: LocalFile) {

        // Refresh the options menu now that the upload state has changed
        activity?.invalidateOptionsMenu()

        // delete attachment from list
        mMediaAttachments.firstOrNull { it is LocalFile && it.id == localFile.id }?.let {
            mMediaAttachments.remove(it)
            onAttachmentChange()
            // A file sits in only one list, so the non-media list is not searched once it is found
            // here.
            return
        }
        mNonMediaAttachments.firstOrNull { it is LocalFile && it.id == localFile.id }?.let {
            mNonMediaAttachments.remove(it)
            onAttachmentChange()
        }
    }

    /** Sub-classes can override this to handle any attachment state change. */
    protected open fun onAttachmentChange() {}

    override fun onS3UploadPercentageUpdated(localFile: LocalFile) {
        // This defers to the listener interface's default body and adds no behavior of its own.
        super<AttachmentManager.AttachmentManagerListener>.onS3UploadPercentageUpdated(localFile)
    }

    /**
     * Upload starts before the file is listed, so isAttaching() already reports true when
     * subscribers react to onAttachmentChange.
     */
    override fun onLocalFileCreated(localFile: LocalFile) {
        mAttachmentManager?.uploadLocalFile(localFile)

        // Refresh the options menu now that an upload is pending.
        activity?.invalidateOptionsMenu()

        // Media types 3 and 5 go to the media list, everything else to the non-media list.
        val mediaType = FileUtil.getMediaTypeFromFileExtension(localFile.uri?.path)
        // The type comes from the path's extension; a null path gives whatever FileUtil returns
        // for it, which sends the file to the non-media list unless that value is 3 or 5.
        if (mediaType == MediaType.IMAGE || mediaType == MediaType.VIDEO) {
            mMediaAttachments.add(localFile)
        } else {
            mNonMediaAttachments.add(localFile)
        }
        onAttachmentChange()
    }

    override fun onNonMediaAttachmentAdded(attachable: Attachable) {
        addNonMediaAttachment(attachable)
        onAttachmentChange()
    }

    /** Adds a new non media attachment to the screen.  */
    private fun addNonMediaAttachment(nonMediaAttachable: Attachable) {
        if (nonMediaAttachable is MultiMedia) {
            // Only one MultiMedia attachment is kept, so the old one is replaced
            // and the new one goes to the front of the list.
            mNonMediaAttachments.removeAll { it is MultiMedia }
            mNonMediaAttachments.add(0, nonMediaAttachable)
        } else {
            mNonMediaAttachments.add(nonMediaAttachable)
        }
    }

    /**
     * Adds the [Attachable] to the media attachments if it's a media file (media type 3 or 5), otherwise to the
     * non-media attachments. Local files that are not uploaded yet start uploading.
     */
    fun addAttachment(attachable: Attachable?) {
        // These types always go to the non-media list whatever their content. A null attachable
        // matches no branch and is ignored.
        if (attachable is Link
                || attachable is Embed
                || attachable is QuizContent
                || attachable is Assignment
                || attachable is EdmodoLibraryItem
                || attachable is OneDriveLibraryItem
                || attachable is GoogleDriveLibraryItem
                || attachable is Worksheet
                || attachable is MultiMedia
                || attachable is Message
                || attachable is IDiscoverCard) {
            addNonMediaAttachment(attachable)
        } else if (attachable is File) {
            // The type is taken from fileType first, then the title, then the download URL, so a
            // file with no type hint is classified by its name's extension.
            val mediaType = FileUtil.getMediaTypeFromFileExtension(attachable.fileType
                    ?: (attachable.title ?: attachable.downloadUrl))
            if (mediaType == MediaType.IMAGE || mediaType == MediaType.VIDEO) {
                mMediaAttachments.add(attachable)
            } else {
                mNonMediaAttachments.add(attachable)
            }
        } else if (attachable is LocalFile) {
            // Only local files that are neither uploaded nor already uploading are started, so the
            // same file is not uploaded twice. When there is no manager the comparison with false
            // fails and a file that is not uploaded is dropped. Uploaded files are listed by type.
            if (!attachable.isUploaded && mAttachmentManager?.isAttachmentUploading(attachable.id) == false) {
                onLocalFileCreated(attachable)
            } else if (attachable.isUploaded) {
                val mediaType = FileUtil.getMediaTypeFromFileExtension(attachable.uri?.path)
                if (mediaType == MediaType.IMAGE || mediaType == MediaType.VIDEO) {
                    mMediaAttachments.add(attachable)
                } else {
                    mNonMediaAttachments.add(attachable)
                }
            }
        }
    }

    /** The media attachments, then the others. */
    fun getAllAttachments(): List<Attachable> = mMediaAttachments + mNonMediaAttachments

    fun addAttachments(attachableList: List<Attachable>?) {
        // A null list adds nothing.
        attachableList.orEmpty().forEach { addAttachment(it) }
    }

    /**
     * True if there are attachments either in the process of being attached or being uploaded to S3.
     */
    fun isAttaching(): Boolean {
        // Without a manager nothing can be uploading, so this reports false.
        return mAttachmentManager?.isUploading ?: false
    }

    fun showTakeNewMediaSelectionBottomSheet() {
        // The sheet reports its choice back through this fragment's AttachOperationCallback
        // methods below, which forward to the manager.
        MediaSelectionBottomSheetFragment.newInstance(context, MediaSelectionBottomSheetFragment.Type.TAKE_NEW)
                .setAttachOperationCallback(this)
                .showOnResume(this)
    }

    fun showGallerySelectionBottomSheet() {
        MediaSelectionBottomSheetFragment.newInstance(context, MediaSelectionBottomSheetFragment.Type.SELECT_FROM_GALLERY)
                .setAttachOperationCallback(this)
                .showOnResume(this)
    }

    override fun onOpenImageGalleryClick() {
        mAttachmentManager?.onOpenImageGalleryClick()
    }

    override fun onOpenVideoGalleryClick() {
        mAttachmentManager?.onOpenVideoGalleryClick()
    }

    override fun onTakeNewPhotoClick() {
        mAttachmentManager?.onTakePhotoClick()
    }

    override fun onTakeNewVideoClick() {
        mAttachmentManager?.onTakeVideoClick()
    }

    override fun onAddFileFromLibraryClick() {
        mAttachmentManager?.onAddFileFromLibraryClick()
    }

    override fun onAddFileFromDeviceClick() {
        mAttachmentManager?.onAddFileFromDeviceClick()
    }

    override fun onAddLinkClick() {
        mAttachmentManager?.onAddLinkClick()
    }

    override fun onDrawSketchClick() {
        mAttachmentManager?.onDrawSketchClick()
    }

    /**
     * Decided only from the non-media list, since publisher links never go to the media list.
     */
    open fun isPublisherLink(): Boolean = PublisherLinkUtil.isPublisherLink(mNonMediaAttachments)
}
