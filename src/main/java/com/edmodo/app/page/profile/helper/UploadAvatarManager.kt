/*
 * Runs the flow for changing the signed-in user's avatar on behalf of a host activity. The flow
 * goes through an optional password re-check and a storage permission step. A picker bottom sheet
 * then offers camera or gallery, and a crop activity's result is written to the session and
 * announced to listeners. A view-less BridgeFragment, added in the constructor, launches every
 * activity for result and receives the results. It forwards them to whichever manager the host
 * exposes, and saves and restores the pending camera file path across recreation. The companion's
 * uploadAvatars scales a cropped bitmap to two sizes, uploads both at once, then stores the large
 * avatar URL on the server and reports back on the UI thread.
 */
package com.edmodo.app.page.profile.helper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.PermissionCallback
import com.edmodo.app.base.activity.PermissionHolder
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.S3UploadParams
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.ServerNetworkError
import com.edmodo.app.model.network.ThirdPartyAPI
import com.edmodo.app.model.network.service.S3Service
import com.edmodo.app.model.network.service.oneapi.FilesService
import com.edmodo.app.model.network.service.oneapi.OauthService
import com.edmodo.app.model.network.service.oneapi.UsersService
import com.edmodo.app.model.network.service.oneapi.getAvatarS3UploadParams
import com.edmodo.app.model.network.service.uploadFile
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.profile.AvatarCropWindowActivity
import com.edmodo.app.page.stream.composer.MediaGalleryBottomSheetFragment
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.BitmapUtil
import com.edmodo.app.util.CameraUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.app.util.GalleryUtil
import com.edmodo.app.util.PermissionsUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.kotlin.withUI
import java.io.File
import java.lang.ref.WeakReference

/**
 * T must be both a FragmentActivity, so it can host the bridge fragment, and the listener, so it
 * can expose permissionCallback, the manager itself and onAvatarUpdated. The host and fragment are
 * only weakly referenced, so the manager does not keep them reachable.
 */
class UploadAvatarManager<T>(activity: T) where T : FragmentActivity,
                                                T : UploadAvatarManager.UploadAvatarHelperListener {

    private val activityRef: WeakReference<T>
    private val fragmentRef: WeakReference<BridgeFragment>

    /**
     * Set just before the camera is launched and read back when the camera result arrives. Because
     * the host may be recreated while the camera app is in front, BridgeFragment saves and
     * restores this value.
     */
    private var mCameraResultFilePath: String? = null

    /**
     * Yields null both when the host was collected and when it is finishing, so every step below
     * that starts with activity?.let stops without effect once the host is going away.
     */
    private val activity: T?
        get() {
            val originalActivity = activityRef.get()
            return if (originalActivity != null && originalActivity.isFinishing) null else originalActivity
        }

    private val fragment: BridgeFragment?
        get() = fragmentRef.get()

    init {
        this.activityRef = WeakReference(activity)

        // The fragment is tagged with its class name and has no view. Commit is asynchronous, so
        // it is attached only after the transaction runs. Each new manager adds another such
        // fragment.
        val afterInstantiateFragment = BridgeFragment()
        this.fragmentRef = WeakReference(afterInstantiateFragment)
        activity.supportFragmentManager.beginTransaction()
            .add(afterInstantiateFragment, afterInstantiateFragment.javaClass.name)
            .commit()
    }

    /**
     * The camera is opened only from the grant callback, so nothing happens if camera permission
     * is refused.
     */
    private fun onTakePictureClick() {
        CameraUtil.requestCameraPermission(activity, object : PermissionCallback {
            override fun onPermissionGranted() {
                takePictureWithCamera()
            }
        })
    }

    /**
     * Entry point of the flow. The callback is stored on the host before the request is made, so
     * it is in place when the grant comes back. When storage permission is already held, the next
     * step runs straight away.
     */
    fun changeAvatar(shouldVerifyPassword: Boolean) {
        activity?.let {
            if (PermissionsUtil.hasPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                onStoragePermissionGranted(shouldVerifyPassword)
            } else {
                it.permissionCallback = object : PermissionCallback {
                    override fun onPermissionGranted() {
                        onStoragePermissionGranted(shouldVerifyPassword)
                    }
                }

                PermissionsUtil.checkAndRequestPermissions(
                    it,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
        }
    }

    private fun onStoragePermissionGranted(shouldVerifyPassword: Boolean) {
        activity?.let {
            if (shouldVerifyPassword) {
                // The dialog passes the typed password as its third lambda argument. Nothing is
                // sent if the dialog is dismissed without confirming.
                AlertDialogFactory.showVerifyPasswordDialog(it) { _, _, password ->
                    sendVerifyPasswordRequest(password)
                }
            } else {
                showUpdateAvatarBottomSheet()
            }
        }
    }

    private fun sendVerifyPasswordRequest(password: String) {
        activity?.let {
            // User type 2 signs in with a username, all others with their e-mail.
            val username =
                if (Session.getCurrentUserType() == User.TYPE_STUDENT) {
                    Session.getCurrentUsername()
                } else {
                    Session.getCurrentUserEmail()
                }
            // Runs in the host's UI scope with the login call moved to IO. The wait indicator is
            // hidden in finally, so it goes away on success and on a NetworkError alike.
            launchUI(it) {
                it.showWaitIndicator(true)
                try {
                    // The login response itself is unused; a normal return is what counts as a
                    // correct password before the picker is shown.
                    withIO {
                        OneAPI.getService<OauthService>()
                            .login(username, password)
                    }
                    showUpdateAvatarBottomSheet()
                } catch (e: NetworkError) {
                    ToastUtil.showShort(R.string.incorrect_password)
                } finally {
                    it.hideWaitIndicator()
                }
            }
        }
    }

    internal fun showUpdateAvatarBottomSheet() {
        activity?.let {
            // The sheet starts with an empty selection and allows one image. Its choice comes back
            // through the listener's default callbacks below.
            val maxImageCount = 1
            MediaGalleryBottomSheetFragment
                .newInstance(java.util.ArrayList(), maxImageCount, 1)
                .showOnResume(it)
        }
    }

    /**
     * A null Uri or a finishing host ends the flow. On Android 10 and later the Uri goes to the
     * crop window as is. Earlier versions need a file path, falling back to a temp copy when the
     * resolved path is null, empty or missing. If that copy also fails, the unresolved path is
     * passed on unchanged.
     */
    private fun onUriSelected(selectedImageUri: Uri?) {
        activity?.let { activity ->
            selectedImageUri?.let { selectedImageUri ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startCropWindow(selectedImageUri)
                } else {
                    // First try to load it by ourselves
                    var filePath = FileUtil.getFilePath(activity, selectedImageUri)
                    if (filePath.isNullOrEmpty() || !File(filePath).exists()) {
                        val tempFile = FileUtil.writeToTempFile(selectedImageUri)
                        if (tempFile != null) {
                            filePath = tempFile.absolutePath
                        }
                    }
                    startCropWindow(filePath)
                }
            }

        }
    }

    private fun takePictureWithCamera() {
        activity?.let { activity ->
            if (DeviceUtil.hasCamera()) {
                // Create the File where the photo should go
                CameraUtil.createExternalImageFile(activity)?.let {
                    // Save a file: path for use to load the file when user took picture.
                    mCameraResultFilePath = it.absolutePath

                    // Launched through the bridge fragment, so the result lands in
                    // BridgeFragment.onActivityResult and then in onActivityResult below.
                    startActivityForResult(CameraUtil.createImageCaptureIntent(activity, it), REQUEST_ID_TAKE_PICTURE)
                }
            } else {
                AlertDialogFactory.showCameraNotFoundDialog(activity)
            }
        }
    }

    /**
     * Routes results by request code; any result other than RESULT_OK is ignored. After a
     * successful camera shot the saved path is handed to the crop window and cleared, while a
     * cancelled shot leaves the path set. A gallery result needs a non-null data Uri. The crop
     * result's "avatar_url" extra may be null and is passed on as such.
     */
    private fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (activity != null) {
            when (requestCode) {
                REQUEST_ID_TAKE_PICTURE -> if (resultCode == Activity.RESULT_OK) {
                    startCropWindow(mCameraResultFilePath)
                    mCameraResultFilePath = null
                }
                REQUEST_ID_CHOOSE_PICTURE_FROM_GALLERY -> if (resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                    onUriSelected(data.data)
                }
                REQUEST_ID_CROP_WINDOW -> if (resultCode == Activity.RESULT_OK && data != null) {
                    onCropWindowResult(data.getStringExtra("avatar_url"))
                }
            }
        }
    }

    private fun choosePictureFromGallery() {
        activity?.let {
            startActivityForResult(
                GalleryUtil.getPickImageFromGalleryIntent(),
                REQUEST_ID_CHOOSE_PICTURE_FROM_GALLERY
            )
        }
    }

    /**
     * Path variant, used for camera shots and for gallery picks before Android 10.
     */
    private fun startCropWindow(filePath: String?) {
        activity?.let {
            startActivityForResult(
                AvatarCropWindowActivity.createIntent(filePath),
                REQUEST_ID_CROP_WINDOW
            )
        }
    }

    /**
     * Uri variant, used for gallery picks on Android 10 and later.
     */
    private fun startCropWindow(uri: Uri) {
        activity?.let {
            startActivityForResult(
                AvatarCropWindowActivity.createIntent(uri),
                REQUEST_ID_CROP_WINDOW
            )
        }
    }

    /**
     * The session update and the event are posted even when the host is already finishing; only
     * the host callback depends on the host still being live.
     */
    private fun onCropWindowResult(avatarUrl: String?) {
        Session.setCurrentUserAvatarLargeImageUrl(avatarUrl)
        EventBusUtil.post(SubscribeEvent.UserAvatarChange())
        activity?.onAvatarUpdated()
    }

    /**
     * If the bridge fragment has been collected, the launch is dropped without notice.
     */
    private fun startActivityForResult(intent: Intent?, code: Int) {
        fragment?.let {
            ActivityUtil.startActivityForResult(it, intent, code)
        }
    }

    /**
     * Supplies the bottom sheet callbacks as default methods routed into the manager. A host
     * therefore implements only uploadAvatarManager and onAvatarUpdated, plus whatever
     * PermissionHolder requires.
     */
    interface UploadAvatarHelperListener :
        MediaGalleryBottomSheetFragment.MediaGalleryBottomSheetFragmentListener,
        PermissionHolder {

        /**
         * BridgeFragment looks the manager up through this property, so it must return the
         * instance whose state belongs to this host.
         */
        val uploadAvatarManager: UploadAvatarManager<*>

        override fun onTakePhotoButtonClick() {
            uploadAvatarManager.onTakePictureClick()
        }

        override fun onOpenGalleryButtonClick() {
            uploadAvatarManager.choosePictureFromGallery()
        }

        /**
         * Only the first Uri is used. An empty list gives null, which onUriSelected treats as no
         * selection.
         */
        override fun onMediaGalleryClosed(galleryAttachmentUris: List<Uri?>) {
            uploadAvatarManager.onUriSelected(galleryAttachmentUris?.firstOrNull())
        }

        fun onAvatarUpdated()
    }

    /**
     * Keeps no reference to a manager and asks the current host on every call. After recreation it
     * therefore reaches the new activity's manager, and it reaches none when the host does not
     * implement the listener.
     */
    class BridgeFragment : Fragment() {

        private val uploadAvatarManager: UploadAvatarManager<*>?
            get() {
                val activity = activity
                if (activity is UploadAvatarHelperListener) {
                    return activity.uploadAvatarManager
                } else {
                    return null
                }
            }

        /**
         * Puts the saved camera path back into the host's manager. This is skipped when there is
         * no manager or no saved path.
         */
        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            val manager = uploadAvatarManager
            val path = savedInstanceState?.getString(EXTRA_CAMERA_RESULT_FILE_PATH)
            if (manager != null && path != null) {
                manager.mCameraResultFilePath = path
            }
        }

        /**
         * A null path is saved as well, which restores as nothing.
         */
        override fun onSaveInstanceState(outState: Bundle) {
            val manager = uploadAvatarManager
            outState.putString(EXTRA_CAMERA_RESULT_FILE_PATH, manager?.mCameraResultFilePath)
            super.onSaveInstanceState(outState)
        }

        /**
         * Forwards every result to the manager, which filters by its own request codes.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val manager = uploadAvatarManager
            manager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        /**
         * Request codes, distinct from one another and compared only in the manager's
         * onActivityResult.
         */
        private const val REQUEST_ID_TAKE_PICTURE = 101
        private const val REQUEST_ID_CHOOSE_PICTURE_FROM_GALLERY = 103
        private const val REQUEST_ID_CROP_WINDOW = 105

        private const val EXTRA_CAMERA_RESULT_FILE_PATH = "camera_result_file_path"

        /**
         * Edge lengths passed as both width and height to scaleTempImageFile, giving a square
         * large and small avatar.
         */
        private const val PROFILE_PICTURE_SIZE_LARGE = 140
        private const val PROFILE_PICTURE_SIZE_SMALL = 42

        interface UploadAvatarsCallback {

            fun onUploadAvatarsError(error: NetworkError, resId: Int)

            fun onUploadAvatarsSuccess(largeAvatarUrl: String)
        }

        /**
         * The callback is weakly held and read only on the UI thread, so a collected callback
         * simply gets no report. NetworkError failures are reported with the general error string.
         * A scaling failure throws IllegalStateException, which this catch does not handle.
         */
        @JvmStatic
        fun uploadAvatars(
            croppedImage: Bitmap,
            callback: WeakReference<UploadAvatarsCallback>?
        ) {
            launchIO {
                try {
                    LogUtil.d { "Start scaling images..." }

                    val largeAvatarFile = BitmapUtil.scaleTempImageFile(
                        croppedImage,
                        PROFILE_PICTURE_SIZE_LARGE, PROFILE_PICTURE_SIZE_LARGE,
                        false
                    ).let { file ->
                        if (file == null || file.length() == 0L) {
                            throw IllegalStateException("Cannot read the file!")
                        }
                        LogUtil.d { "Scale large image done!" }
                        file
                    }

                    val smallAvatarFile = BitmapUtil.scaleTempImageFile(
                        croppedImage,
                        PROFILE_PICTURE_SIZE_SMALL, PROFILE_PICTURE_SIZE_SMALL,
                        false
                    ).let { file ->
                        if (file == null || file.length() == 0L) {
                            throw IllegalStateException("Cannot read the file!")
                        }
                        // Recycled only after both scaled copies exist, because both scale calls
                        // read from it. The caller's bitmap cannot be drawn after this point.
                        croppedImage.recycle()
                        LogUtil.d { "Scale small image done!" }
                        file
                    }

                    // Both uploads run at the same time. The large one is awaited first because
                    // its file URL is needed for the profile update.
                    val largeAvatarFileUploadParamsAsync = asyncIO { uploadFile(largeAvatarFile, true) }
                    val smallAvatarFileUploadParamsAsync = asyncIO { uploadFile(smallAvatarFile, false) }

                    val largeAvatarFileUploadParams = largeAvatarFileUploadParamsAsync.await()
                    val largeAvatarFileUploadParamsFileUrl = largeAvatarFileUploadParams.fileUrl
                        ?: throw ServerNetworkError(500, "Cannot get upload params!")

                    // The small upload's params are not used; awaiting it just makes the profile
                    // update wait until that upload has finished.
                    smallAvatarFileUploadParamsAsync.await()

                    LogUtil.d { "Update profile..." }
                    // Only the large avatar URL is sent. The session then stores the URL the
                    // server returns, not the one that was uploaded.
                    val user = OneAPI.getService<UsersService>().updateUserInfo(
                        largeAvatarUrl = largeAvatarFileUploadParamsFileUrl
                    ) ?: throw ServerNetworkError(500, "Cannot update profile avatar url!")
                    Session.setCurrentUserAvatarLargeImageUrl(user.largeAvatar)

                    withUI {
                        // A null large avatar in the returned user is reported as an empty string.
                        callback?.get()?.onUploadAvatarsSuccess(user.largeAvatar ?: "")
                    }
                    LogUtil.d { "All work done!" }
                } catch (e: NetworkError) {
                    withUI {
                        callback?.get()?.onUploadAvatarsError(e, R.string.error_general)
                    }
                    LogUtil.e { "Error in uploading..." }
                }
            }
        }

        /**
         * @throws [NetworkError]
         */
        internal fun uploadFile(avatarFile: File, isLargeAvatar: Boolean): S3UploadParams {
            // Fetches S3 upload params for the file's extension and size flag, uploads the file
            // with them, and returns the params so the caller can read fileUrl. The finally block
            // deletes the temp file whether the upload succeeds or throws, so each scaled file is
            // removed after its one upload attempt.
            try {
                val fileUploadParams =
                    OneAPI.getService<FilesService>().getAvatarS3UploadParams(
                        FileUtil.getFileExtension(avatarFile.path),
                        isLargeAvatar
                    )
                        ?: throw ServerNetworkError(500, "Cannot get upload params!")
                LogUtil.d { "AvatarFile($isLargeAvatar): upload params got!" }
                ThirdPartyAPI.getService<S3Service>()
                    .uploadFile(fileUploadParams, avatarFile) { uploadedBytes, totalBytes ->
                        LogUtil.d { "AvatarFile($isLargeAvatar): uploading $uploadedBytes/$totalBytes" }
                        // Intermediate uploading progress update.
                    }
                LogUtil.d { "AvatarFile($isLargeAvatar): uploaded!" }
                return fileUploadParams
            } finally {
                // A failed delete is only logged and does not change the result or the thrown
                // error.
                if (!avatarFile.delete()) {
                    LogUtil.e { "Cannot delete avatar file ($isLargeAvatar)." }
                }
            }
        }
    }
}
