/*
 * Collects attachments from the content library, a device file picker, the image gallery, the
 * camera and a sketchpad, and uploads local files to S3. Each source is opened with
 * startActivityForResult under its own request code, and onActivityResult sends the result to a
 * handler that passes a Uri, LocalFile or Attachable to abstract hooks the subclass implements.
 * Uploading is a chain: getS3UploadParams fetches parameters on the IO dispatcher, uploadFile
 * posts the file, and, when a thumbnail exists, uploadThumbnail runs before handleS3UploadSuccess.
 * A null parameter response or a NetworkError reports handleS3UploadFailure with the file's id.
 * The camera output path lives in a field between launching the camera and getting its result, and
 * is saved in instance state.
 */
package com.edmodo.app.page.attachment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.base.PermissionCallback
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.S3UploadParams
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.ThirdPartyAPI
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.S3Service
import com.edmodo.app.model.network.service.oneapi.FilesService
import com.edmodo.app.model.network.service.oneapi.getAttachmentS3UploadParams
import com.edmodo.app.model.network.service.uploadUri
import com.edmodo.app.page.library.AttachFromLibraryActivity
import com.edmodo.app.page.stream.composer.CameraResultCropWindowActivity
import com.edmodo.app.page.stream.composer.SketchTrackingUtil
import com.edmodo.app.page.stream.composer.SketchpadActivity
import com.edmodo.app.track.TrackSketch
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AppUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.CameraUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.app.util.GalleryUtil
import com.edmodo.app.util.PermissionsUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.UploadUtility
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.kotlin.withUI

/**
 * Base Fragment for adding attachments such as from device or from library and uploading
 * those attachments to S3.
 */
abstract class BaseAttachmentsUploadFragment : BaseFragment(), SketchTrackingUtil.SketchInitiator {

    /**
     * Absolute path of the file the camera app writes into. It is set just before the camera
     * launches, read when the photo result arrives, and then cleared, so it only holds a value
     * while a capture is pending.
     */
    private var mCameraResultFilePath: String? = null

    protected abstract fun addLocalFile(uri: Uri)

    protected abstract fun addLocalFile(localFile: LocalFile)

    protected abstract fun onLibraryItemAdded(libraryItem: Attachable?)

    protected abstract fun handleS3UploadSuccess(localFile: LocalFile)

    protected abstract fun handleS3UploadFailure(id: String?)

    /**
     * Routes each result by the request code used when the activity was started; codes this class
     * did not issue fall through to the base fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.MESSAGE_TAKE_PHOTO -> onTakePhotoResult(resultCode)
            Code.ATTACHMENT_GALLERY_IMAGE -> onSelectFromGalleryResult(resultCode, data)
            Code.ATTACHMENT_CROP_PHOTO -> onCropImageResult(resultCode, data)
            Code.ATTACHMENT_ADD_LIBRARY_ITEM -> onAddLibraryItemResult(resultCode, data)
            Code.ATTACHMENT_ADD_DEVICE_FILE -> onAddDeviceFileResult(resultCode, data)
            Code.ATTACHMENT_DRAW_SKETCH -> onDrawSketchResult(resultCode, data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Temp upload files are deleted on the IO dispatcher so view teardown does not wait on
        // disk work. Any exception is only logged, so a failed cleanup never breaks destruction.
        launchIO {
            try {
                FileUtil.deleteTempUploadFiles(Edmodo.instance)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
    }

    fun onAddFileFromLibraryClick() {
        // In any other app this click does nothing and no activity is started.
        if (Edmodo.isClassroomApp) {

            val intent = AttachFromLibraryActivity.createIntent(false, null)

            ActivityUtil.startActivityForResult(this, intent, Code.ATTACHMENT_ADD_LIBRARY_ITEM)

        }
    }

    fun onAddFileFromDeviceClick() {
        // The picker opens right away if storage read permission is already held; otherwise it
        // opens only once the permission is granted.
        withPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openFilePicker()
        }
    }

    fun onDrawSketchClick() {

        val intent = SketchpadActivity.createIntent(getPostType())

        ActivityUtil.startActivityForResult(this, intent, Code.ATTACHMENT_DRAW_SKETCH)

    }

    fun onOpenGalleryClick() {
        withPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openImageGallery()
        }
    }

    fun onTakePhotoClick() {
        // Camera capture needs all three permissions; withPermission checks them together, so one
        // that is missing triggers the request for the whole set.
        withPermission(arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )) {
            openCameraApp()
        }
    }

    /**
     * When the permissions are missing, the callback is stored on the fragment and runs only if
     * onPermissionGranted is later called, so a denial leaves the action unrun. When all are held,
     * the callback runs at once.
     */
    private fun withPermission(permissions: Array<String>, callback: () -> Unit) {
        if (!PermissionsUtil.hasPermission(activity, *permissions)) {
            FragmentExtension.setPermissionCallback(this, object : PermissionCallback {
                override fun onPermissionGranted() {
                    callback()
                }
            })
            PermissionsUtil.checkAndRequestPermissions(activity, *permissions)
        } else {
            callback()
        }
    }

    /**
     * A successful capture is not added directly; the saved file path goes to the crop screen, and
     * the cropped image comes back under ATTACHMENT_CROP_PHOTO.
     */
    private fun onTakePhotoResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            val intent = CameraResultCropWindowActivity.createIntent(
                    mCameraResultFilePath, null, true)

            ActivityUtil.startActivityForResult(this, intent, Code.ATTACHMENT_CROP_PHOTO)

            // Cleared after the crop activity is launched so a stale path cannot be reused by a
            // later capture result.
            mCameraResultFilePath = null
        }
    }

    private fun onSelectFromGalleryResult(resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode == Activity.RESULT_OK && uri != null) {
            // Local Uris are passed through unchanged; anything else is copied to a temp file
            // first so the upload reads a file the app can open.
            if (FileUtil.isLocalFile(uri)) {
                addLocalFile(uri)
            } else {
                // The image is not local, so write the file to a temporary file and upload it
                val file = FileUtil.writeToTempFile(uri)
                // A null, missing or zero-length copy means the content could not be read, so the
                // user sees a permission message and nothing is added.
                if (file != null && file.exists() && file.length() > 0) {
                    addLocalFile(Uri.fromFile(file))
                } else {
                    ToastUtil.showLong(R.string.do_not_have_permission_access_resource)
                }
            }
        }
    }

    private fun onCropImageResult(resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode == Activity.RESULT_OK && uri != null) {
            addLocalFile(uri)
        }
    }

    private fun onAddDeviceFileResult(resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode == Activity.RESULT_OK && uri != null) {
            addLocalFile(uri)
        }
    }

    private fun onAddLibraryItemResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            val attachment = when {
                // The extras are checked in order: library, then OneDrive, then Google Drive. If
                // more than one is present, the first match wins.
                data.hasExtra("library_item") -> {
                    data.getParcelableExtra<Parcelable>("library_item") as Attachable?
                }
                data.hasExtra("onedrive_library_item") -> {
                    data.getParcelableExtra<Parcelable>("onedrive_library_item") as Attachable?
                }
                data.hasExtra("google_drive_library_item") -> {
                    data.getParcelableExtra<Parcelable>("google_drive_library_item") as Attachable?
                }
                else -> {
                    // No known extra means the picker returned no item; this is logged and null is
                    // still passed on to onLibraryItemAdded.
                    ExceptionLogUtil.log(IllegalStateException("Library item was not returned."))
                    null
                }
            }
            onLibraryItemAdded(attachment)
        }
    }

    private fun onDrawSketchResult(resultCode: Int, data: Intent?) {
        val fileUri = data?.data
        if (resultCode == Activity.RESULT_OK && fileUri != null) {
            // Read access to the sketch Uri is granted before it is opened as a LocalFile.
            PermissionsUtil.grantUriPermission(activity, fileUri)
            val file = AttachmentsUtil.createLocalFile(activity, fileUri, true)

            // The sketch tracking event is sent only for a successful result with a Uri, before
            // the file is added.
            TrackSketch.SketchAttached().send(getPostType())

            addLocalFile(file)
        }
    }

    private fun openCameraApp() {
        val file = CameraUtil.createExternalImageFile(context)
        // Without an output file the camera is not launched, and the field keeps its previous
        // value.
        if (file == null) {
            ToastUtil.showShort(R.string.error_creating_file)
            ExceptionLogUtil.log(NullPointerException("Error creating camera output image file."))
        } else {
            // The path is stored before the camera starts because the capture result carries no
            // file location; onTakePhotoResult reads it from here.
            mCameraResultFilePath = file.absolutePath
            val intent = CameraUtil.createImageCaptureIntent(activity, file)
            ActivityUtil.startActivityForResult(this, intent, Code.MESSAGE_TAKE_PHOTO)
        }
    }

    private fun openImageGallery() {
        ActivityUtil.startActivityForResult(this, GalleryUtil.getPickImageFromGalleryIntent(), Code.ATTACHMENT_GALLERY_IMAGE)
    }

    private fun openFilePicker() {
        ActivityUtil.startActivityForResult(this, AppUtil.getFilePickerIntent(), Code.ATTACHMENT_ADD_DEVICE_FILE)
    }

    protected fun getS3UploadParams(localFile: LocalFile) {
        // Runs on the UI scope tied to this fragment. Only the network call moves to IO, so the
        // success and failure hooks and the toasts run on the main thread.
        launchUI(this) {
            try {
                val params = withIO {
                    OneAPI.getService<FilesService>().getAttachmentS3UploadParams(localFile.originalFilename)
                }
                if (params != null) {
                    onGetS3UploadParamsSuccess(localFile, params)
                    // s3Filename is assigned after the subclass hook runs, so
                    // onGetS3UploadParamsSuccess still sees the value it had before.
                    localFile.s3Filename = params.filename
                    uploadFile(localFile, params)
                } else {
                    handleS3UploadFailure(localFile.id)
                    ToastUtil.showShort(R.string.error_uploading_file)
                }
            } catch (e: NetworkError) {
                handleS3UploadFailure(localFile.id)
                ToastUtil.showShort(R.string.error_uploading_file)
                LogUtil.e(e) { "Error retrieving S3 Upload Params." }
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    protected open fun onGetS3UploadParamsSuccess(localFile: LocalFile, s3UploadParams: S3UploadParams) {
    }

    internal fun uploadFile(localFile: LocalFile, s3UploadParams: S3UploadParams) {
        // The upload runs on IO. The hooks are switched back to the UI with withUI, because
        // subclasses touch views in them.
        launchIO(this) {
            try {
                // localFile.uri must not be null here; a null throws a NullPointerException, which
                // the NetworkError catch does not handle.
                ThirdPartyAPI.getService<S3Service>().uploadUri(s3UploadParams, localFile.uri!!) { progress, total ->
                    LogUtil.d { "Uploading file: $progress/$total" }
                }
                withUI {
                    // For a file with a thumbnail, success is reported only after the thumbnail
                    // upload also succeeds.
                    if (localFile.thumbnailFile != null) {
                        uploadThumbnail(localFile)
                    } else {
                        handleS3UploadSuccess(localFile)
                    }
                }
            } catch (e: NetworkError) {
                withUI {
                    handleS3UploadFailure(localFile.id)
                }
                // Logging happens after the UI failure hook has been dispatched.
                LogUtil.e(e) { "Error uploading file to S3." }
            }
        }
    }

    internal fun uploadThumbnail(localFile: LocalFile) {
        // Both listener results go to the same success and failure hooks as the main upload, so a
        // subclass sees one outcome per file.
        UploadUtility.getThumbnailS3UploadParams(localFile, object : UploadUtility.S3UploadListener {

            override fun onS3UploadSuccess(localFile: LocalFile, fileUrl: String) {
                handleS3UploadSuccess(localFile)
            }

            override fun onS3UploadFailure(id: String) {
                handleS3UploadFailure(id)
            }
        })
    }

    /**
     * The camera app can cause this fragment to be recreated while it is in the foreground;
     * restoring the path lets onTakePhotoResult still find the captured file.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Restore full-size image capture file state
            // so we can process the resulting image if the app is finished.
            mCameraResultFilePath = savedInstanceState.getString("camera_result_file_path")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the pending camera path, or null when none is pending, under the same key
        // onCreate reads.
        outState.putString("camera_result_file_path", mCameraResultFilePath)
        super.onSaveInstanceState(outState)
    }

}
