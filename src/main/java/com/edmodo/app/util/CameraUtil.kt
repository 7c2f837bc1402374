package com.edmodo.app.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.activity.PermissionHolder
import com.edmodo.app.base.PermissionCallback
import com.edmodo.library.core.LogUtil
import java.io.File

object CameraUtil {
    /**
     * Returns true if the device has a camera.
     */
    fun doesDeviceHaveCamera(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val packageManager = context.packageManager
        // FEATURE_CAMERA_ANY counts front, back and external cameras, not just a rear one.
        return packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    /**
     * Creates an [Intent] used for taking a photo.
     *
     * @param context Context used to retrieve information for the camera intent.
     * @param imageFile Storage location for the new image file.
     * @return Intent to be used with startActivityForResult().
     * @see MediaStore.ACTION_IMAGE_CAPTURE
     */
    fun createImageCaptureIntent(context: Context?, imageFile: File?): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Without a file or context the intent carries no EXTRA_OUTPUT, and the camera app decides
        // where, or whether, to store the result.
        if (imageFile != null && context != null) {
            setPermissionsForFileProvider(context, imageFile, intent)
        }
        return intent
    }

    /**
     * Creates an [Intent] used for taking a video.
     *
     * @param context Context used to retrieve information for the camera intent.
     * @param videoFile Storage location for the new video file.
     * @return Intent to be used with startActivityForResult().
     * @see MediaStore.ACTION_VIDEO_CAPTURE
     */
    fun createVideoCaptureIntent(context: Context?, videoFile: File?): Intent {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (videoFile != null && context != null) {
            setPermissionsForFileProvider(context, videoFile, intent)
        }
        return intent
    }

    /**
     * If permissions are granted, callback.onPermissionGranted will be called immediately.
     *
     * Otherwise, the permissions are requested and callback.onPermissionGranted will be called in the activity callback onRequestPermissionsResult.
     */
    fun requestCameraPermission(activity: FragmentActivity?, callback: PermissionCallback) {
        // A finishing activity cannot show the permission dialog, so the callback is dropped
        // without being called.
        if (activity == null || activity.isFinishing) {
            return
        }

        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )

        // All three permissions must be held. If one is missing, the whole set goes to the
        // request.
        if (PermissionsUtil.hasPermission(activity, *permissions)) {
            callback.onPermissionGranted()
        } else {
            // Setup callback to be notified when the runtime permission result is returned
            (activity as? PermissionHolder)?.permissionCallback = callback
            PermissionsUtil.checkAndRequestPermissions(activity, *permissions)
        }
    }

    /**
     * Creates an image file that is saved in external storage,
     * which also can be used with an image capture intent for storing an image.
     *
     * @param context Context for retrieving location for storing image file.
     * @return File to be used as storage location for an image that is taken by image capture intent.
     */
    fun createExternalImageFile(context: Context?): File? {
        return createExternalFile(context, Environment.DIRECTORY_PICTURES, ".jpg")
    }

    /**
     * Creates a video file that is saved in external storage,
     * which also can be used with a video capture intent for storing a video.
     *
     * @param context Context for retrieving location for storing video file.
     * @return File to be used as storage location for a video that is taken by video capture intent.
     */
    fun createExternalVideoFile(context: Context?): File? {
        return createExternalFile(context, Environment.DIRECTORY_MOVIES, ".mp4")
    }

    /**
     * Creates a file that is saved in external storage with a timestamp file name.
     *
     * @param storageLocation Should be one of the storage location constants from the Environment class.
     * @param fileExtension File extension with dot (.jpg, .png).
     * @return File that is saved in the external directory.
     * @see Environment
     */
    private fun createExternalFile(context: Context?, storageLocation: String?, fileExtension: String?): File? {
        if (context == null) {
            return null
        }

        // The directory is app-specific external storage with a package-named subfolder, so
        // neither storage permission is needed to write here from API 19 on.
        val directory = File(context.getExternalFilesDir(storageLocation), context.packageName)
        if (!directory.exists()) {
            // mkdirs returning false leaves the caller with null, the same result as a null
            // context.
            if (!directory.mkdirs()) {
                LogUtil.e { "Failed to create external public storage directory." }
                return null
            }
        }

        // Only a path is built here and no file is created on disk. Two calls within the same
        // timestamp resolution would return the same path.
        val file = File(directory.path + File.separator + DateUtil.getFileTimestamp() + fileExtension)
        return file
    }

    private fun setPermissionsForFileProvider(context: Context, imageFile: File, cameraIntent: Intent) {
        var fileProviderUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            fileProviderUri = FileProvider.getUriForFile(context, AppSettings.current.fileProvider, imageFile)
        } else {
            // Below N a plain file Uri is still accepted by the camera app, and no grant flags are
            // needed.
            fileProviderUri = Uri.fromFile(imageFile)
        }
        // The capture app writes its output to this Uri, so the result arrives in the file and not
        // as a thumbnail in the returned data.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProviderUri)
    }
}
