/*
 * Drives attachment creation and upload for one host screen: it starts camera, gallery, file
 * picker, link and sketch screens and turns their results into LocalFile or Attachable objects for
 * the listener. Results only arrive if the host forwards onActivityResult here, and photos and
 * gallery images go through an extra crop screen before becoming LocalFiles. An upload fetches S3
 * parameters from a OneAPI service, uploads the file, optionally uploads a thumbnail, and finishes
 * in the success or failure handler. Those handlers update the shared tracking set and notify the
 * listener only while its lifecycle allows. Camera output files and the tracking set are carried
 * across recreation through the save and restore methods, and temp upload files are deleted when
 * the observed activity is destroyed.
 */
package com.edmodo.app.page.attachment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.PermissionCallback
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.S3UploadParams
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.ThirdPartyAPI
import com.edmodo.app.model.network.service.S3Service
import com.edmodo.app.model.network.service.uploadFile
import com.edmodo.app.model.network.service.uploadUri
import com.edmodo.app.model.network.service.oneapi.FilesService
import com.edmodo.app.model.network.service.oneapi.LibraryStorageService
import com.edmodo.app.model.network.service.oneapi.getAttachmentS3UploadParams
import com.edmodo.app.model.network.service.oneapi.getGroupImageS3UploadParams
import com.edmodo.app.page.common.BaseAlertDialogFactory
import com.edmodo.app.page.stream.composer.CameraResultCropWindowActivity
import com.edmodo.app.page.stream.composer.CreateLinkActivity
import com.edmodo.app.page.stream.composer.SketchTrackingUtil
import com.edmodo.app.page.stream.composer.SketchpadActivity
import com.edmodo.app.track.TrackLibraryStorage
import com.edmodo.app.track.TrackSketch
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AppUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.CameraUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.app.util.GalleryUtil
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.PermissionsUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.io.File
import java.util.HashSet
import kotlin.math.max

open class AttachmentManager @JvmOverloads constructor(
    protected var mActivity: BaseActivity<*>?,
    private val mFragment: BaseFragment?,
    private val mOnActivityResultTarget: OnActivityResultTarget,
    protected var mListener: AttachmentManagerListener,
    private var mShouldHandleUploadTracking: Boolean,
    private val mSketchInitiator: SketchTrackingUtil.SketchInitiator,
    private val mAspectRatios: IntArray? = null
) : DefaultLifecycleObserver {

    /**
     * Output file handed to the camera app. openCameraApp sets it, and onTakePhotoResult reads and
     * then clears it, so it must outlive the trip to the camera app.
     */
    private var mExternalImageFile: File? = null
    /**
     * Same role as mExternalImageFile, but for video capture; onTakeVideoResult consumes it.
     */
    private var mExternalVideoFile: File? = null
    /**
     * Ids of LocalFiles whose upload has started and not yet finished. The upload methods add ids
     * and the success and failure paths remove them, but only while mShouldHandleUploadTracking is
     * true.
     */
    private val mUploadingTrackingSet: MutableSet<String?> = HashSet()
    /**
     * When true, onDestroy deletes temp upload files; setShouldHandleCleanTempFiles turns this off
     * for hosts that still need them.
     */
    private var mShouldHandleCleanTempFiles = true

    /**
     * Chooses which host launches screens for result and, when the listener is not a
     * LifecycleOwner, whose lifecycle gates listener callbacks.
     */
    enum class OnActivityResultTarget {
        ACTIVITY,
        FRAGMENT
    }

    /**
     * A missing host is logged rather than thrown. Later calls then return early through
     * shouldNotContinue or skip work through the null-safe mActivity calls.
     */
    init {
        when (mOnActivityResultTarget) {
            OnActivityResultTarget.ACTIVITY -> {
                if (mActivity == null) {
                    ExceptionLogUtil.log(
                        IllegalStateException(
                            "onActivityResultTarget is ACTIVITY. Activity should not be null."
                        )
                    )
                }
            }
            // FRAGMENT mode also needs the activity, which supplies permissions, coroutines and
            // the observed lifecycle.
            OnActivityResultTarget.FRAGMENT -> {
                if (mActivity == null) {
                    ExceptionLogUtil.log(
                        IllegalStateException(
                            "onActivityResultTarget is ACTIVITY. Activity should not be null."
                        )
                    )
                }
                if (mFragment == null) {
                    ExceptionLogUtil.log(
                        IllegalStateException(
                            "onActivityResultTarget is FRAGMENT. Fragment should not be null."
                        )
                    )
                }
            }
        }
        // Observing the activity's lifecycle lets onDestroy clean temp files; with a null activity
        // nothing is registered, so that cleanup never runs.
        mActivity?.lifecycle?.addObserver(this)
    }

    /**
     * True while at least one tracked upload is in flight. When tracking is off, the upload
     * methods add nothing, so this stays false for their uploads.
     */
    val isUploading: Boolean
        get() = !mUploadingTrackingSet.isEmpty()

    /**
     * Returns the live set rather than a copy, so callers see later additions and removals.
     */
    fun getUploadTrackingSet(): Set<String?> = mUploadingTrackingSet

    fun setShouldHandleCleanTempFiles(shouldHandle: Boolean) {
        mShouldHandleCleanTempFiles = shouldHandle
    }

    /**
     * Click listeners.
     */
    fun onTakePhotoClick() {
        // Checks for a camera before asking permission, so a device without one gets a toast
        // instead of a permission prompt.
        if (mActivity != null && !CameraUtil.doesDeviceHaveCamera(mActivity)) {
            ToastUtil.showShort(R.string.this_device_does_not_have_a_camera)
            return
        }

        // openCameraApp runs only from the granted callback, so the output file is created after
        // permission is held.
        CameraUtil.requestCameraPermission(
            mActivity,
            object : PermissionCallback {
                override fun onPermissionGranted() {
                    openCameraApp()
                }
            }
        )
    }

    /**
     * Same flow as onTakePhotoClick, ending in openVideoApp.
     */
    fun onTakeVideoClick() {
        if (mActivity != null && !CameraUtil.doesDeviceHaveCamera(mActivity)) {
            ToastUtil.showShort(R.string.this_device_does_not_have_a_camera)
            return
        }

        CameraUtil.requestCameraPermission(
            mActivity,
            object : PermissionCallback {
                override fun onPermissionGranted() {
                    openVideoApp()
                }
            }
        )
    }

    /**
     * The three picker entries share one storage permission gate. The picker opens at once when
     * permission is already held; otherwise it opens after the grant.
     */
    fun onOpenImageGalleryClick() {
        requestReadExternalStoragePermission { openImageGallery() }
    }

    fun onOpenVideoGalleryClick() {
        requestReadExternalStoragePermission { openVideoGallery() }
    }

    fun onAddFileFromDeviceClick() {
        requestReadExternalStoragePermission { openFilePicker() }
    }

    fun onAddLinkClick() {
        if (shouldNotContinue()) {
            return
        }

        // CreateLinkActivity returns its result under the "link" extra, which onAddLinkResult
        // reads.
        val intent = CreateLinkActivity.createIntent(null)
        startActivityForResult(intent, Code.ATTACHMENT_ADD_LINK)
    }

    fun onDrawSketchClick() {
        if (shouldNotContinue()) {
            return
        }

        // The post type configures the sketchpad and is sent again with the sketch-attached event
        // in onDrawSketchResult.
        val postType = mSketchInitiator.getPostType()
        val intent = SketchpadActivity.createIntent(postType)
        startActivityForResult(intent, Code.ATTACHMENT_DRAW_SKETCH)
    }

    fun isAttachmentUploading(localFileId: String?): Boolean =
        mUploadingTrackingSet.contains(localFileId)

    /**
     * State.
     */
    fun onSaveInstanceState(outState: Bundle) {
        // Saves the tracking flag and set, so uploads started before recreation still count as in
        // flight afterwards.
        outState.putBoolean(KEY_HANDLE_UPLOAD_TRACKING, mShouldHandleUploadTracking)
        outState.putStringArrayList("upload_tracking_set", ArrayList(mUploadingTrackingSet))
        // The camera output files are saved because the result handlers ignore a result while
        // these fields are null, as they would be after recreation while the camera app was open.
        outState.putSerializable(KEY_EXTERNAL_IMAGE_FILE, mExternalImageFile)
        outState.putSerializable(KEY_EXTERNAL_VIDEO_FILE, mExternalVideoFile)
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A null bundle leaves all current state untouched.
        savedInstanceState?.let {
            mShouldHandleUploadTracking = it.getBoolean(KEY_HANDLE_UPLOAD_TRACKING)
            val uploadTrackingList = it.getStringArrayList("upload_tracking_set")
            if (uploadTrackingList != null) {
                // Adds to, rather than replaces, any ids already tracked.
                mUploadingTrackingSet.addAll(uploadTrackingList)
            }
            mExternalImageFile = it.getSerializable(KEY_EXTERNAL_IMAGE_FILE) as File?
            mExternalVideoFile = it.getSerializable(KEY_EXTERNAL_VIDEO_FILE) as File?
        }
    }

    /**
     * Returns true for all eight attachment request codes whatever the resultCode, so the host can
     * stop dispatching. Any other code returns false and is left to the host. Subclasses may
     * override this to handle further codes.
     */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            Code.ATTACHMENT_NEW_PHOTO -> onTakePhotoResult(resultCode)
            Code.ATTACHMENT_NEW_VIDEO -> onTakeVideoResult(resultCode)
            Code.ATTACHMENT_GALLERY_IMAGE -> onSelectGalleryImageResult(resultCode, data)
            Code.ATTACHMENT_GALLERY_VIDEO -> onSelectGalleryVideoResult(resultCode, data)
            // Both photo paths end here, because camera captures and gallery images are each sent
            // to the crop screen first.
            Code.ATTACHMENT_CROP_PHOTO -> onCropImageResult(resultCode, data)
            Code.ATTACHMENT_ADD_DEVICE_FILE -> onAddDeviceFileResult(resultCode, data)
            Code.ATTACHMENT_ADD_LINK -> onAddLinkResult(resultCode, data)
            Code.ATTACHMENT_DRAW_SKETCH -> onDrawSketchResult(resultCode, data)
            else -> return false
        }

        return true
    }

    /**
     * Adds the id to tracking, fetches attachment S3 parameters on the IO dispatcher and stores
     * the S3 filename on the LocalFile. It then hands off to uploadToS3. All of this is launched
     * through mActivity, so nothing starts without an activity.
     */
    fun uploadLocalFile(localFile: LocalFile?) {
        localFile ?: return

        if (mShouldHandleUploadTracking) {
            mUploadingTrackingSet.add(localFile.id)
        }
        mActivity?.launchUI {
            try {
                val s3UploadParams = withIO {
                    getAttachmentS3UploadParams(
                        OneAPI.getService<FilesService>(), localFile.originalFilename
                    )
                }
                if (s3UploadParams != null) {
                    // s3Filename must be set before uploadToS3, because uploadThumbnail derives
                    // the thumbnail name from it.
                    localFile.s3Filename = s3UploadParams.getFilename()
                    uploadToS3(localFile, s3UploadParams)
                }
            } catch (e: NetworkError) {
                // Only NetworkError is caught here; it takes the shared failure path, which also
                // clears tracking.
                handleS3UploadFailure(localFile, "Error retrieving S3UploadParams.", e)
            }
        }
    }

    /**
     * Follows the uploadLocalFile flow, except that the parameters come from LibraryStorageService
     * and include the file size. Null parameters are reported as a failure.
     */
    fun uploadLocalFile2Library(localFile: LocalFile?) {
        localFile ?: return

        if (mShouldHandleUploadTracking) {
            mUploadingTrackingSet.add(localFile.id)
        }
        mActivity?.launchUI {
            try {
                val s3UploadParams = withIO {
                    OneAPI.getService<LibraryStorageService>().getLibraryS3UploadParams(
                        localFile.originalFilename, localFile.size
                    )
                }
                if (s3UploadParams != null) {
                    localFile.s3Filename = s3UploadParams.getFilename()
                    uploadToS3(localFile, s3UploadParams)
                } else {
                    handleS3UploadFailure(localFile, "Error retrieving S3UploadParams.", null)
                }
            } catch (e: NetworkError) {
                handleS3UploadFailure(localFile, "Error retrieving S3UploadParams.", e)
            }
        }
    }

    /**
     * Group image variant of uploadLocalFile; the S3 parameters are requested for the given
     * groupId.
     */
    fun uploadGroupImage(localFile: LocalFile?, groupId: Long) {
        localFile ?: return

        if (mShouldHandleUploadTracking) {
            mUploadingTrackingSet.add(localFile.id)
        }
        mActivity?.launchUI {
            try {
                val s3UploadParams = withIO {
                    getGroupImageS3UploadParams(
                        OneAPI.getService<FilesService>(), localFile.originalFilename, groupId
                    )
                }
                if (s3UploadParams != null) {
                    // Clearing the thumbnail makes uploadToS3 skip the thumbnail upload and go
                    // straight to handleS3UploadSuccess.
                    localFile.thumbnailFile = null
                    localFile.s3Filename = s3UploadParams.getFilename()
                    uploadToS3(localFile, s3UploadParams)
                }
            } catch (e: NetworkError) {
                handleS3UploadFailure(localFile, "Error retrieving S3UploadParams.", e)
            }
        }
    }


    /**
     * Runs callback at once when READ_EXTERNAL_STORAGE is already held. Otherwise it stores
     * callback as the activity's permissionCallback and requests the permission, so the activity
     * invokes it on grant. The activity has one callback slot, so a newer request replaces a
     * pending one.
     */
    fun requestReadExternalStoragePermission(callback: () -> Unit) {
        if (shouldNotContinue()) {
            return
        }

        val hasPermission = PermissionsUtil.hasPermission(
            mActivity, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (!hasPermission) {
            mActivity?.permissionCallback = (object : PermissionCallback {
                override fun onPermissionGranted() {
                    callback.invoke()
                }
            })
            PermissionsUtil.checkAndRequestPermissions(
                mActivity, Manifest.permission.READ_EXTERNAL_STORAGE
            )
        } else {
            callback.invoke()
        }
    }

    /**
     * True when there is no activity or it is finishing, in which case launching screens or
     * prompting for permission is skipped.
     */
    protected fun shouldNotContinue(): Boolean =
        mActivity == null || mActivity != null && mActivity!!.isFinishing

    /**
     * Routes the launch through the configured host so the result comes back to that host's
     * onActivityResult, which must forward it to this class.
     */
    protected fun startActivityForResult(intent: Intent, requestCode: Int) {
        when (mOnActivityResultTarget) {
            OnActivityResultTarget.ACTIVITY -> ActivityUtil.startActivityForResult(
                mActivity, intent, requestCode
            )
            OnActivityResultTarget.FRAGMENT -> ActivityUtil.startActivityForResult(
                mFragment, intent, requestCode
            )
            else -> {
            }
        }
    }

    /**
     * File uploads.
     */
    private fun uploadToS3(localFile: LocalFile, s3UploadParams: S3UploadParams) {
        // Uploads the file's Uri, which must be non-null here. It then continues to the thumbnail
        // upload or finishes with success; any NetworkError ends in handleS3UploadFailure.
        mActivity?.launchUI {
            try {
                withIO {
                    uploadUri(
                        ThirdPartyAPI.getService<S3Service>(),
                        s3UploadParams,
                        localFile.uri!!
                    ) { bytesWrittenThisPass: Long, totalBytesWritten: Long ->
                        val percentWrittenThisPass =
                            (100.0f * bytesWrittenThisPass / max(
                                1L,
                                totalBytesWritten
                            )).toInt()
                        // Progress is the first callback value as a truncated percent of the
                        // second, and max keeps the divisor at least 1. For example, 250 and 1000
                        // give 100.0 * 250 / 1000 = 25, and a second value of 0 divides by 1
                        // instead.
                        localFile.uploadPercentage = percentWrittenThisPass
                        // The callback runs from work started under withIO, so the listener update
                        // is posted back with launchUI, and only while the listener's lifecycle is
                        // still valid.
                        if (isValidToNotify()) {
                            launchUI {
                                mListener.onS3UploadPercentageUpdated(localFile)
                            }
                        }
                    }
                }
                // A LocalFile with a thumbnail is reported as successful only after its thumbnail
                // upload finishes too.
                if (localFile.thumbnailFile != null) {
                    uploadThumbnail(localFile)
                } else {
                    handleS3UploadSuccess(localFile)
                }
            } catch (e: NetworkError) {
                handleS3UploadFailure(localFile, "Error uploading LocalFile to S3.", e)
            }
        }
    }

    /**
     * Requests separate S3 parameters for the thumbnail, records the thumbnail's URL on the
     * LocalFile and then uploads the thumbnail.
     */
    private fun uploadThumbnail(localFile: LocalFile) {
        val s3Filename = localFile.s3Filename
        // Inserts _t before the last extension, because the greedy group captures everything up to
        // the final dot. For example, "a.b.jpg" becomes "a.b_t.jpg", and a name with no dot is
        // left unchanged.
        val thumbnailFilename = (s3Filename ?: "").replace("(.*)\\.".toRegex(), "$1_t.")
        mActivity?.launchUI {
            try {
                val s3UploadParams = withIO {
                    getAttachmentS3UploadParams(
                        OneAPI.getService<FilesService>(), thumbnailFilename
                    )
                }
                if (s3UploadParams != null) {
                    // The thumbnail URL is the upload base URL joined by a slash to the upload
                    // payload's "key" entry.
                    val thumbnailUrl = "${s3UploadParams.url}/${s3UploadParams.getUploadPayload()?.get("key")}"
                    localFile.thumbUrl = thumbnailUrl
                    uploadThumbnailToS3(s3UploadParams, localFile)
                }
            } catch (e: NetworkError) {
                handleS3UploadFailure(localFile, "Error retrieving S3UploadParams for thumbnail.", e)
            }
        }
    }

    private fun uploadThumbnailToS3(thumbnailS3Params: S3UploadParams?, localFile: LocalFile) {
        val thumbnailFile = localFile.thumbnailFile

        // uploadThumbnail calls this only with non-null parameters, so this branch only logs.
        if (thumbnailS3Params == null) {
            LogUtil.e(IllegalArgumentException("S3UploadParams for thumbnail are null."))
            return
        }

        // Without a thumbnail file there is nothing to upload, so the whole upload is reported as
        // failed.
        if (thumbnailFile == null) {
            handleS3UploadFailure(localFile, "LocalFile.mThumbnailFile is null.", null)
            return
        }

        mActivity?.launchUI {
            try {
                withIO {
                    uploadFile(
                        ThirdPartyAPI.getService<S3Service>(), thumbnailS3Params, thumbnailFile
                    )
                }

                // The local thumbnail is deleted once uploaded. If the delete fails, that is only
                // logged and success is still reported.
                if (!thumbnailFile.delete()) {
                    LogUtil.e { "LocalFile.mThumbnailFile can't be deleted." }
                }

                handleS3UploadSuccess(localFile)
            } catch (e: NetworkError) {
                handleS3UploadFailure(localFile, "Error uploading thumbnail to S3.", e)
            }
        }
    }

    /**
     * Tracking is cleared before the listener is notified, so the listener already sees
     * isAttachmentUploading false for this file.
     */
    private fun handleS3UploadSuccess(localFile: LocalFile) {
        removeIdFromUploadTracking(localFile)
        if (isValidToNotify()) {
            mListener.onS3UploadSuccess(localFile)
        }
    }

    /**
     * Chooses the user message from the error text. The library storage limit text triggers a
     * tracking event and an OK dialog, and "format incorrect" shows a toast naming the file.
     * Anything else, including a null message, shows a generic toast. The method then logs, clears
     * tracking and notifies the listener if its lifecycle allows.
     */
    private fun handleS3UploadFailure(localFile: LocalFile, logMessage: String, error: NetworkError?) {
        val errorMsg = NetworkErrorUtil.getErrors(error)
        if (errorMsg != null && errorMsg.contains("Remove folders or files to create more space")) {
            TrackLibraryStorage.LibraryStorageLimitDisplay().send()
            BaseAlertDialogFactory.showOkDialog(
                mActivity,
                R.string.update_library_item_error_title_4,
                R.string.update_library_item_error_4
            )
        } else if (errorMsg != null && errorMsg.contains("format incorrect")) {
            ToastUtil.showShort(R.string.update_library_item_error_3, localFile.originalFilename)
        } else {
            ToastUtil.showShort(R.string.error_uploading_file)
        }
        LogUtil.e(error) { logMessage }
        removeIdFromUploadTracking(localFile)
        if (isValidToNotify()) {
            mListener.onS3UploadFailure(localFile)
        }
    }

    /**
     * Does nothing when tracking is off, matching the upload methods, which only add ids in that
     * mode.
     */
    fun removeIdFromUploadTracking(localFile: LocalFile) {
        if (mShouldHandleUploadTracking) {
            mUploadingTrackingSet.remove(localFile.id)
        }
    }

    /**
     * Notification to listener.
     */
    private fun addLocalFile(uri: Uri) {
        // Builds the LocalFile from the Uri with the activity as context before it is handed on.
        val localFile = AttachmentsUtil.createLocalFile(mActivity, uri, true)
        addLocalFile(localFile)
    }

    /**
     * Every LocalFile created from an activity result reaches the listener through here, and only
     * while isValidToNotify holds; otherwise it is dropped.
     */
    private fun addLocalFile(localFile: LocalFile) {
        if (isValidToNotify()) {
            mListener.onLocalFileCreated(localFile)
        }
    }

    /**
     * Captures.
     */
    private fun openCameraApp() {
        // Kept in a field because the camera app writes to this file and onTakePhotoResult reads
        // it later.
        mExternalImageFile = CameraUtil.createExternalImageFile(mActivity)

        // Without an output file the capture is never started, so the photo result handler is not
        // reached.
        if (mExternalImageFile == null) {
            ToastUtil.showShort(R.string.error_creating_file)
            ExceptionLogUtil.log(NullPointerException("Error creating camera output image file."))

            return
        }

        val takePictureIntent = CameraUtil.createImageCaptureIntent(
            mActivity, mExternalImageFile
        )
        startActivityForResult(takePictureIntent, Code.ATTACHMENT_NEW_PHOTO)
    }

    private fun openVideoApp() {
        // Same pattern as openCameraApp, for video; the file is consumed by onTakeVideoResult.
        mExternalVideoFile = CameraUtil.createExternalVideoFile(mActivity)

        if (mExternalVideoFile == null) {
            ToastUtil.showShort(R.string.error_creating_file)
            ExceptionLogUtil.log(NullPointerException("Error creating camera output video file."))

            return
        }

        val takeVideoIntent = CameraUtil.createVideoCaptureIntent(mActivity, mExternalVideoFile)
        startActivityForResult(takeVideoIntent, Code.ATTACHMENT_NEW_VIDEO)
    }

    private fun openImageGallery() {
        val intent = GalleryUtil.getPickImageFromGalleryIntent()
        startActivityForResult(intent, Code.ATTACHMENT_GALLERY_IMAGE)
    }

    private fun openVideoGallery() {
        val intent = GalleryUtil.getPickVideoFromGalleryIntent()
        startActivityForResult(intent, Code.ATTACHMENT_GALLERY_VIDEO)
    }

    private fun openFilePicker() {
        val intent = AppUtil.getFilePickerIntent()
        startActivityForResult(intent, Code.ATTACHMENT_ADD_DEVICE_FILE)
    }

    /**
     * Activity result handlers.
     */
    private fun onTakePhotoResult(resultCode: Int) {
        // The stored file must still be set, which ties this result to a pending capture.
        if (resultCode == Activity.RESULT_OK && mExternalImageFile != null) {
            if (mActivity == null) {
                return
            }

            // Sends the photo to the crop screen instead of adding it directly; the cropped image
            // returns under ATTACHMENT_CROP_PHOTO.
            val intent = CameraResultCropWindowActivity.createIntent(
                mExternalImageFile?.path, mAspectRatios, true
            )
            startActivityForResult(intent, Code.ATTACHMENT_CROP_PHOTO)

            // Cleared after the crop launch, so a repeated result for the same capture is ignored.
            mExternalImageFile = null
        }
    }

    private fun onTakeVideoResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK && mExternalVideoFile != null) {
            // Video becomes a file Uri with no crop step, and the field is cleared afterwards.
            val uri = Uri.fromFile(mExternalVideoFile)
            addLocalFile(uri)
            mExternalVideoFile = null
        }
    }

    private fun onSelectGalleryImageResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || shouldNotContinue()) {
            return
        }
        if (data != null && data.data != null) {
            // On Android 10 (Q) and later, the picked Uri goes to the crop screen as is. Older
            // versions first resolve it to a file path, and a null or empty path shows an error
            // toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val intent = CameraResultCropWindowActivity.createIntent(
                    data.data, mAspectRatios, false
                )
                startActivityForResult(intent, Code.ATTACHMENT_CROP_PHOTO)
            } else {
                val imageFilePath = FileUtil.getFilePath(mActivity, data.data)

                if (!imageFilePath.isNullOrEmpty()) {
                    val intent = CameraResultCropWindowActivity.createIntent(
                        imageFilePath, mAspectRatios, false
                    )
                    startActivityForResult(intent, Code.ATTACHMENT_CROP_PHOTO)
                } else {
                    ToastUtil.showShort(R.string.error_opening_file)
                }
            }
        }
    }

    private fun onSelectGalleryVideoResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || shouldNotContinue()) {
            return
        }
        if (data != null && data.data != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val uri = data.data
                // Grants access to the picked Uri before the LocalFile is built from it.
                PermissionsUtil.grantUriPermission(mActivity, uri)
                addLocalFile(uri)
            } else {
                val videoFilePath = FileUtil.getFilePath(mActivity, data.data)
                if (!videoFilePath.isNullOrEmpty()) {
                    // Before Q, the resolved path is turned into a file Uri, which is granted and
                    // added the same way.
                    val uri = Uri.fromFile(File(videoFilePath))
                    PermissionsUtil.grantUriPermission(mActivity, uri)
                    addLocalFile(uri)
                } else {
                    ToastUtil.showShort(R.string.error_opening_file)
                }
            }
        }
    }

    private fun onCropImageResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // The crop screen returns the final image Uri in data.data; a result without one adds
        // nothing.
        if (data != null && data.data != null) {
            val imageUri = data.data
            addLocalFile(imageUri)
        }
    }

    private fun onAddDeviceFileResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // A picked device file is added directly from its Uri, with no crop step.
        if (data != null && data.data != null) {
            val uri = data.data
            addLocalFile(uri)
        }
    }

    private fun onAddLinkResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // The link arrives as a parcelable Attachable under "link" and goes to
        // onNonMediaAttachmentAdded instead of becoming a LocalFile.
        if (data != null && data.hasExtra("link") && isValidToNotify()) {
            data.getParcelableExtra<Attachable>("link")?.let {
                mListener.onNonMediaAttachmentAdded(it)
            }
        }
    }

    private fun onDrawSketchResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (data != null && data.data != null) {
            val uri = data.data
            // Grants access to the sketch Uri and builds the LocalFile. It then records the
            // sketch-attached event with the initiator's post type before passing the file to the
            // listener.
            PermissionsUtil.grantUriPermission(mActivity, uri)
            val localFile = AttachmentsUtil.createLocalFile(mActivity, uri, true)
            TrackSketch.SketchAttached().send(mSketchInitiator.getPostType())
            addLocalFile(localFile)
        }
    }

    /**
     * To make sure listener exist/inflated while notifying upload & library update results.
     */
    private fun isValidToNotify(): Boolean {
        // A listener that is itself a LifecycleOwner is judged by its own lifecycle; otherwise the
        // host chosen by mOnActivityResultTarget supplies it.
        val lifecycle: Lifecycle? = if (mListener is LifecycleOwner) {
            (mListener as? LifecycleOwner)?.lifecycle
        } else {
            when (mOnActivityResultTarget) {
                OnActivityResultTarget.ACTIVITY -> mActivity?.lifecycle
                OnActivityResultTarget.FRAGMENT -> mFragment?.lifecycle
            }
        }

        val state = lifecycle?.currentState

        // CREATED, STARTED and RESUMED pass, while INITIALIZED, DESTROYED and a null lifecycle
        // fail. Upload results that arrive after the screen is destroyed are therefore skipped.
        if (state?.isAtLeast(Lifecycle.State.CREATED) == true) {
            return true
        }
        LogUtil.e { "skip notify, lifecycle null or current state is not at last created" }
        return false
    }

    /**
     * Runs when the observed activity is destroyed. Unless cleanup is disabled, it deletes temp
     * upload files in a coroutine launched with launchIO, then unregisters this observer from the
     * lifecycle.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (mShouldHandleCleanTempFiles) {
            launchIO { FileUtil.deleteTempUploadFiles(Edmodo.getInstance()) }
        }

        owner.lifecycle.removeObserver(this)
    }

    /**
     * Each callback is made only while isValidToNotify holds, so a listener can assume its
     * lifecycle is at least CREATED when called.
     */
    interface AttachmentManagerListener {

        fun onLocalFileCreated(localFile: LocalFile)

        fun onS3UploadFailure(localFile: LocalFile)

        fun onS3UploadSuccess(localFile: LocalFile)

        fun onNonMediaAttachmentAdded(attachable: Attachable)

        /**
         * Has an empty default body, so listeners that show no progress need not implement it.
         */
        fun onS3UploadPercentageUpdated(localFile: LocalFile) {}
    }

    /**
     * Bundle keys for the saved flag and camera files; the tracking set is saved under its own
     * literal key.
     */
    companion object {
        private const val KEY_HANDLE_UPLOAD_TRACKING = "handle_upload_tracking"
        private const val KEY_EXTERNAL_IMAGE_FILE = "external_image_file"
        private const val KEY_EXTERNAL_VIDEO_FILE = "external_video_file"
    }
}
