/*
 * Drives the attachment flows of a composer screen. Click handlers check that the host activity is
 * still alive, ask for READ_EXTERNAL_STORAGE when it is missing, and then launch a camera,
 * gallery, file picker, link or sketch screen. Each launch goes through startActivityForResult, so
 * the result reaches whichever of the activity or fragment was chosen at construction. The host
 * must forward its onActivityResult calls here, where request codes are dispatched to handlers
 * that wrap the returned content in a LocalFile or Link and pass it to the listener.
 * uploadLocalFile runs a chain of queued requests: fetch S3 params, upload the file, optionally
 * fetch params for a thumbnail and upload it, then report the outcome. The host must also call
 * onSaveInstanceState and onRestoreInstanceState so that uploading IDs and pending camera output
 * files survive recreation.
 */
package com.edmodo.androidlibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.edmodo.androidlibrary.composer.CreateLinkActivity;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.app.model.datastructure.S3UploadParams;
import com.edmodo.androidlibrary.network.NetworkCallback;
import com.edmodo.androidlibrary.network.NetworkError;
import com.edmodo.androidlibrary.network.get.S3UploadParamsRequest;
import com.edmodo.androidlibrary.network.post.S3UploadRequest;
import com.edmodo.app.util.ActivityUtil;
import com.edmodo.androidlibrary.util.AttachmentsUtil;
import com.edmodo.app.util.CameraUtil;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.app.util.GalleryUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.app.util.PermissionsUtil;
import com.edmodo.androidlibrary.util.ToastUtil;
import com.edmodo.app.base.PermissionCallback;
import com.edmodo.app.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttachmentManager {

    /**
     * Used as the log tag for every LogUtil.e call in this class.
     */
    private static final Class CLASS = AttachmentManager.class;

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; the key for the
     * tracking set is written inline in both methods.
     */
    private static final String KEY_HANDLE_UPLOAD_TRACKING = "handle_upload_tracking";
    private static final String KEY_EXTERNAL_IMAGE_FILE = "external_image_file";
    private static final String KEY_EXTERNAL_VIDEO_FILE = "external_video_file";

    /**
     * Chooses which component starts the child activities and therefore receives onActivityResult.
     * The constructor requires a non-null reference for the chosen one.
     */
    public enum OnActivityResultTarget {
        ACTIVITY,
        FRAGMENT
    }

    // Upload tracking does not need to be handled in certain conditions.
    private boolean mShouldHandleUploadTracking;
    /**
     * IDs of LocalFiles whose upload chain has started and not yet ended; IDs are added and
     * removed only while mShouldHandleUploadTracking is true. getUploadTrackingSet hands out this
     * same set object, so callers see later changes.
     */
    private Set<String> mUploadingTrackingSet = new HashSet<String>();

    /**
     * Files the camera app writes into. They are saved in the instance state so the result
     * handlers can still find them if the host is recreated while the camera is open, and each is
     * cleared once its result is handled.
     */
    private File mExternalImageFile;
    private File mExternalVideoFile;
    protected BaseActivity mActivity;
    private BaseFragment mFragment;
    private OnActivityResultTarget mOnActivityResultTarget;
    /**
     * Supplies the post type given to the sketchpad and to sketch tracking.
     */
    private final SketchTrackingUtil.SketchInitiator mSketchInitiator;
    protected AttachmentManagerListener mListener;

    /**
     * Fails fast with IllegalStateException when the chosen target has no reference, for example
     * FRAGMENT with a null fragment, so startActivityForResult can later use that reference
     * without checks.
     */
    public AttachmentManager(@NotNull BaseActivity activity, @Nullable BaseFragment fragment,
                             @NotNull OnActivityResultTarget onActivityResultTarget,
                             @NotNull AttachmentManagerListener listener,
                             boolean shouldHandleUploadTracking,
                             @NotNull SketchTrackingUtil.SketchInitiator sketchInitiator) {
        mActivity = activity;
        mFragment = fragment;
        mListener = listener;
        mShouldHandleUploadTracking = shouldHandleUploadTracking;
        mSketchInitiator = sketchInitiator;

        mOnActivityResultTarget = onActivityResultTarget;

        // Ensure the target of onActivityResult has a valid reference.
        switch (mOnActivityResultTarget) {
            case ACTIVITY: {
                if (mActivity == null) {
                    throw new IllegalStateException("onActivityResultTarget is ACTIVITY. " +
                            "Activity should not be null.");
                }
                break;
            }
            case FRAGMENT: {
                if (mFragment == null) {
                    throw new IllegalStateException("onActivityResultTarget is FRAGMENT. " +
                            "Fragment should not be null.");
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid OnActivityResultTarget type: "
                        + mOnActivityResultTarget);
            }
        }
    }

    /**
     * Every storage-based click follows the same order: return if the activity is gone or
     * finishing, launch directly when the permission is held, and otherwise register a callback on
     * the activity and then request the permission, so the launch runs after the user grants it.
     */
    public void onTakePhotoClick() {
        if (shouldNotContinue()) {
            return;
        }

        // A device without a camera gets a toast and no permission prompt.
        if (!CameraUtil.INSTANCE.doesDeviceHaveCamera(mActivity)) {
            ToastUtil.showShort(R.string.this_device_does_not_have_a_camera);
            return;
        }

        // If the READ_EXTERNAL_STORAGE permission is not granted, the camera intent will not
        // be invoked.
        if (!PermissionsUtil.hasPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The callback is set before the request so it is in place when the grant arrives;
            // only onPermissionGranted is overridden here.
            mActivity.setPermissionCallback(new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    openCameraApp();
                }
            });
            requestReadExternalStoragePermission();
        } else {
            openCameraApp();
        }
    }

    /**
     * Same flow as onTakePhotoClick, but for video capture.
     */
    public void onTakeVideoClick() {
        if (shouldNotContinue()) {
            return;
        }

        if (!CameraUtil.INSTANCE.doesDeviceHaveCamera(mActivity)) {
            ToastUtil.showShort(R.string.this_device_does_not_have_a_camera);
            return;
        }

        // If the READ_EXTERNAL_STORAGE permission is not granted, the camera intent will not
        // be invoked.
        if (!PermissionsUtil.hasPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mActivity.setPermissionCallback(new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    openVideoApp();
                }
            });
            requestReadExternalStoragePermission();
        } else {
            openVideoApp();
        }
    }

    public void onOpenImageGalleryClick() {
        if (shouldNotContinue()) {
            return;
        }

        // Request READ_EXTERNAL_STORAGE permission before attempting to handle image data.
        if (!PermissionsUtil.hasPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mActivity.setPermissionCallback(new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    openImageGallery();
                }
            });
            requestReadExternalStoragePermission();
        } else {
            openImageGallery();
        }
    }

    public void onOpenVideoGalleryClick() {
        if (shouldNotContinue()) {
            return;
        }

        // Request READ_EXTERNAL_STORAGE permission before attempting to handle video data.
        if (!PermissionsUtil.hasPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mActivity.setPermissionCallback(new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    openVideoGallery();
                }
            });
            requestReadExternalStoragePermission();
        } else {
            openVideoGallery();
        }
    }

    /**
     * Same permission flow; the picked file comes back as ATTACHMENT_ADD_DEVICE_FILE.
     */
    public void onAddFileFromDeviceClick() {
        if (shouldNotContinue()) {
            return;
        }

        // Request READ_EXTERNAL_STORAGE permission before attempting to obtain file data.
        if (!PermissionsUtil.hasPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mActivity.setPermissionCallback(new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    openFilePicker();
                }
            });
            requestReadExternalStoragePermission();
        } else {
            openFilePicker();
        }
    }

    /**
     * Links need no storage access, so the link screen opens without a permission check; its
     * result comes back as ATTACHMENT_ADD_LINK.
     */
    public void onAddLinkClick() {
        if (shouldNotContinue()) {
            return;
        }
        Intent intent = CreateLinkActivity.createIntent(mActivity, null);
        startActivityForResult(intent, Code.ATTACHMENT_ADD_LINK);
    }

    /**
     * The sketchpad receives the initiator's post type, and its result is handled in
     * onDrawSketchResult.
     */
    public void onDrawSketchClick() {
        Intent intent = SketchpadActivity.createIntent(mActivity, mSketchInitiator.getPostType());
        startActivityForResult(intent, Code.ATTACHMENT_DRAW_SKETCH);
    }

    public boolean isAttachmentUploading(String attachmentId) {
        return mUploadingTrackingSet.contains(attachmentId);
    }

    /**
     * True while at least one upload ID remains in the tracking set.
     */
    public boolean isUploading() {
        return !mUploadingTrackingSet.isEmpty();
    }

    public Set<String> getUploadTrackingSet() {
        return mUploadingTrackingSet;
    }

    /**
     * Saves the tracking flag, a copy of the set as a string list, and both camera output files
     * (File is Serializable), so a recreated instance can finish a pending camera result.
     */
    public void onSaveInstanceState(@NotNull Bundle outState) {
        outState.putBoolean(KEY_HANDLE_UPLOAD_TRACKING, mShouldHandleUploadTracking);
        outState.putStringArrayList("upload_tracking_set",
                                    new ArrayList<>(mUploadingTrackingSet));
        outState.putSerializable(KEY_EXTERNAL_IMAGE_FILE, mExternalImageFile);
        outState.putSerializable(KEY_EXTERNAL_VIDEO_FILE, mExternalVideoFile);
    }

    /**
     * Restored IDs are merged into the existing set rather than replacing it. A null bundle, as on
     * first creation, leaves the fresh state untouched, and missing file entries restore as null.
     */
    public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mShouldHandleUploadTracking = savedInstanceState.getBoolean(KEY_HANDLE_UPLOAD_TRACKING);
            ArrayList<String> list = savedInstanceState
                    .getStringArrayList("upload_tracking_set");
            if (list != null) {
                mUploadingTrackingSet.addAll(list);
            }
            mExternalImageFile = (File) savedInstanceState.getSerializable(KEY_EXTERNAL_IMAGE_FILE);
            mExternalVideoFile = (File) savedInstanceState.getSerializable(KEY_EXTERNAL_VIDEO_FILE);
        }
    }

    /**
     * The host forwards every result here. True means the request code belongs to this manager and
     * was consumed; false leaves it to the host. Each handler gets the result whatever its code
     * and checks it itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Code.ATTACHMENT_NEW_PHOTO: {
                onTakePhotoResult(resultCode, data);
                return true;
            }
            case Code.ATTACHMENT_NEW_VIDEO: {
                onTakeVideoResult(resultCode, data);
                return true;
            }
            case Code.ATTACHMENT_GALLERY_IMAGE: {
                onSelectGalleryImageResult(resultCode, data);
                return true;
            }
            case Code.ATTACHMENT_GALLERY_VIDEO: {
                onSelectGalleryVideoResult(resultCode, data);
                return true;
            }
            case Code.ATTACHMENT_CROP_PHOTO: {
                onCropImageResult(resultCode, data);
                return true;
            }
            case Code.ATTACHMENT_ADD_DEVICE_FILE: {
                onAddDeviceFileResult(resultCode, data);
                return true;
            }
            case Code.ATTACHMENT_ADD_LINK: {
                onAddLinkResult(resultCode, data);
                return true;
            }
            case Code.ATTACHMENT_DRAW_SKETCH: {
                onDrawSketchResult(resultCode, data);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Uploads a LocalFile to S3.
     * @param localFile The LocalFile to upload.
     */
    public void uploadLocalFile(final LocalFile localFile) {
        // The ID is added before any request is sent, so isUploading is already true while the S3
        // params are being fetched.
        if (mShouldHandleUploadTracking) {
            // Keep track of uploading LocalFile IDs so the Post button can be disabled until
            // the upload is complete.
            mUploadingTrackingSet.add(localFile.getId());
        }

        // The first step asks for upload params keyed by the original filename. The S3 filename in
        // the reply is stored on the LocalFile because uploadThumbnail later derives the thumbnail
        // name from it.
        S3UploadParamsRequest request = new S3UploadParamsRequest(
                localFile.getOriginalFilename(), new NetworkCallback<S3UploadParams>() {
            @Override public void onSuccess(S3UploadParams s3UploadParams) {
                localFile.setS3FileName(s3UploadParams.getFilename());
                uploadToS3(localFile, s3UploadParams);
            }

            @Override public void onError(NetworkError error) {
                handleS3UploadFailure(localFile, "Error retrieving S3UploadParams.", error);
            }
        });
        request.addToQueue();
    }

    /**
     * Requests READ_EXTERNAL_STORAGE permission from the user.
     * Provides a message explaining the use of this permission.
     */
    public void requestReadExternalStoragePermission() {
        PermissionsUtil.checkAndRequestPermissions(mActivity,
                R.string.read_external_storage_permission_message,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Guards launches against a missing or finishing activity, where starting a child screen or a
     * permission prompt has no window to return to.
     */
    protected boolean shouldNotContinue() {
        return mActivity == null || mActivity.isFinishing();
    }

    /**
    * Starts the activity from the activity or the fragment, depending on which one should
    * receive the result.
    */
    protected void startActivityForResult(Intent intent, int code) {
        // The child must be started by the same component that forwards onActivityResult, because
        // Android delivers the result to whichever activity or fragment started it.
        switch (mOnActivityResultTarget) {
            case ACTIVITY: {
                ActivityUtil.startActivityForResult(mActivity, intent, code);
                break;
            }
            case FRAGMENT: {
                ActivityUtil.startActivityForResult(mFragment, intent, code);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid OnActivityResultTarget type: "
                        + mOnActivityResultTarget);
            }
        }
    }

    /**
     * Receives new attachments and the outcome of each upload chain. The ID is removed from the
     * tracking set before onS3UploadSuccess or onS3UploadFailure is called.
     */
    public interface AttachmentManagerListener {
        void onLocalFileCreated(LocalFile localFile);
        void onNonMediaAttachmentAdded(Attachable attachable);
        void onS3UploadSuccess(LocalFile localFile);
        void onS3UploadFailure(LocalFile localFile);
    }

    /**
     * Second step: sends the file content to S3. If it succeeds and the LocalFile has a thumbnail,
     * the chain continues; otherwise success is reported right away.
     */
    private void uploadToS3(final LocalFile localFile, final S3UploadParams s3UploadParams) {
        final S3UploadRequest s3UploadRequest = new S3UploadRequest(localFile.getUri(),
                s3UploadParams, new NetworkCallback<Void>() {
            @Override public void onSuccess(Void aVoid) {
                // Upload thumbnail if LocalFile has one.
                if (localFile.getThumbnailFile() != null) {
                    AttachmentManager.this.uploadThumbnail(localFile);
                } else {
                    handleS3UploadSuccess(localFile);
                }
            }

            @Override public void onError(NetworkError error) {
                handleS3UploadFailure(localFile, "Error uploading LocalFile to S3.", error);
            }
        });
        s3UploadRequest.addToQueue();
    }

    private void uploadThumbnail(final LocalFile localFile) {
        String s3Filename = localFile.getS3Filename();
        final int extIndex = s3Filename.lastIndexOf(".");
        // Inserts _t before the last dot. For example, photo.jpg becomes photo_t.jpg and a.b.png
        // becomes a.b_t.png.
        String thumbnailS3Filename = s3Filename.substring(0, extIndex) +
                "_t" + s3Filename.substring(extIndex);

        // Retrieve S3 params for thumbnail.
        final S3UploadParamsRequest s3UploadParamsRequest = new S3UploadParamsRequest(
                thumbnailS3Filename, new NetworkCallback<S3UploadParams>() {
            @Override public void onSuccess(S3UploadParams s3UploadParams) {
                // S3 url for retrieving the file from S3.
                String downloadUrl = s3UploadParams.getUrl() + "/" +
                        s3UploadParams.getPayload().get("key");

                localFile.setThumbUrl(downloadUrl);
                uploadThumbnailToS3(s3UploadParams, localFile);
            }

            @Override public void onError(NetworkError error) {
                handleS3UploadFailure(localFile, "Error retrieving S3UploadParams for thumbnail.", error);
            }
        });

        s3UploadParamsRequest.addToQueue();
    }

    /**
     * Final step. It checks for null params and a missing thumbnail file before building the
     * request; each of those cases logs and returns.
     */
    private void uploadThumbnailToS3(S3UploadParams params, final LocalFile localFile) {
        final File thumbnail = localFile.getThumbnailFile();

        if (params == null) {
            LogUtil.e(CLASS, "S3UploadParams for thumbnail are null.",
                    new IllegalArgumentException("S3UploadParams for thumbnail are null."));
            return;
        }
        if (thumbnail == null) {
            LogUtil.e(CLASS, "LocalFile.mThumbnailFile is null.",
                    new IllegalArgumentException("LocalFile.mThumbnailFile is null."));
            return;
        }

        final S3UploadRequest s3UploadRequest = new S3UploadRequest(
                Uri.fromFile(thumbnail), params, new NetworkCallback<Void>() {
            @Override public void onSuccess(Void aVoid) {
                // The local thumbnail is deleted only after a successful upload and stays on disk
                // when the upload fails.
                thumbnail.delete();
                handleS3UploadSuccess(localFile);
            }

            @Override public void onError(NetworkError error) {
                handleS3UploadFailure(localFile, "Error uploading thumbnail to S3.", error);
            }
        });
        s3UploadRequest.addToQueue();
    }

    private void handleS3UploadSuccess(LocalFile localFile) {
        removeIdFromUploadTracking(localFile);
        mListener.onS3UploadSuccess(localFile);
    }

    /**
     * Every failing step ends here with its own log message: the user sees a toast, the ID leaves
     * the tracking set, and the listener is told, so a failed step does not keep its ID tracked.
     */
    private void handleS3UploadFailure(LocalFile localFile, String errorMessage, NetworkError error) {
        ToastUtil.showShort(R.string.error_uploading_file);
        LogUtil.e(CLASS, errorMessage, error);
        removeIdFromUploadTracking(localFile);
        mListener.onS3UploadFailure(localFile);
    }

    /**
     * Mirrors uploadLocalFile, which adds IDs only when tracking is on.
     */
    private void removeIdFromUploadTracking(LocalFile localFile) {
        if (mShouldHandleUploadTracking) {
            mUploadingTrackingSet.remove(localFile.getId());
        }
    }

    /**
     * Wraps a URI in a LocalFile through AttachmentsUtil, passing true, and gives it to the
     * listener.
     */
    private void addLocalFile(Uri uri) {
        LocalFile localFile = AttachmentsUtil.createLocalFile(mActivity, uri, true);
        addLocalFile(localFile);
    }

    private void addLocalFile(LocalFile localFile) {
        mListener.onLocalFileCreated(localFile);
    }

    private void openCameraApp() {
        // The output file is created first and kept in the field, because the camera writes the
        // image to this file and onTakePhotoResult reads its path from there.
        mExternalImageFile = CameraUtil.INSTANCE.createExternalImageFile(mActivity);
        if (mExternalImageFile == null) {
            ToastUtil.showShort(R.string.error_creating_file);
            LogUtil.e(CLASS, "Error creating camera output image file.");
            // A failure to create the file is shown to the user, logged, and also reported through
            // logException as a NullPointerException.
            BaseEdmodoContext.logException(new NullPointerException(
                    "Error creating camera output image file."));
        } else {
            Intent intent = CameraUtil.INSTANCE.createImageCaptureIntent(mActivity, mExternalImageFile);
            startActivityForResult(intent, Code.ATTACHMENT_NEW_PHOTO);
        }
    }

    private void openVideoApp() {
        // Same as openCameraApp, but the file is kept for onTakeVideoResult.
        mExternalVideoFile = CameraUtil.INSTANCE.createExternalVideoFile(mActivity);
        if (mExternalVideoFile == null) {
            ToastUtil.showShort(R.string.error_creating_file);
            LogUtil.e(CLASS, "Error creating camera output video file.");
            BaseEdmodoContext.logException(new NullPointerException(
                    "Error creating camera output video file."));
        } else {
            Intent intent = CameraUtil.INSTANCE.createVideoCaptureIntent(mActivity, mExternalVideoFile);
            startActivityForResult(intent, Code.ATTACHMENT_NEW_VIDEO);
        }
    }

    private void openImageGallery() {
        Intent intent = GalleryUtil.getPickImageFromGalleryIntent();
        startActivityForResult(intent, Code.ATTACHMENT_GALLERY_IMAGE);
    }

    public void openVideoGallery() {
        Intent intent = GalleryUtil.getPickVideoFromGalleryIntent();
        startActivityForResult(intent, Code.ATTACHMENT_GALLERY_VIDEO);
    }

    private void openFilePicker() {
        Intent intent = AppUtil.getFilePickerIntent();
        startActivityForResult(intent, Code.ATTACHMENT_ADD_DEVICE_FILE);
    }

    private void onTakePhotoResult(int resultCode, Intent data) {
        // A photo is not attached directly; its path is first sent to the crop screen, whose
        // result arrives as ATTACHMENT_CROP_PHOTO.
        if (resultCode == Activity.RESULT_OK) {
            //The user has taken a photo. The result is that the mExternalImageFile has been filled
            //with the image. Open the CameraResultCropWindowActivity to allow the user to make any
            //image modifications.
            Intent i = CameraResultCropWindowActivity.createIntent(mActivity,
                    mExternalImageFile.getPath());
            startActivityForResult(i, Code.ATTACHMENT_CROP_PHOTO);
            // Cleared after the path has been read, so the next save no longer carries a capture
            // that is already handled.
            mExternalImageFile = null;
        }
    }

    private void onTakeVideoResult(int resultCode, Intent data) {
        // Videos skip cropping: the captured file goes straight to the listener as a file URI.
        if (resultCode == Activity.RESULT_OK) {
            // The user has taken a video. The result is that mExternalVideoFile has been filled
            // with the video. Add it as a local file.
            addLocalFile(Uri.fromFile(mExternalVideoFile));
            mExternalVideoFile = null;
        }
    }

    private void onSelectGalleryImageResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || shouldNotContinue()) {
            return;
        }

        // FileUtil resolves the gallery's returned URI to a filesystem path. An empty or null path
        // means it could not be resolved, so the user gets an error toast instead of the crop
        // screen.
        String path = FileUtil.getFilePath(mActivity, data.getData());
        if (!TextUtils.isEmpty(path)) {
            // The user has selected a photo. The returned data is a pointer to the gallery
            // image. Open CameraResultCropWindowActivity to allow the user to make any image
            // modifications.
            Intent i = CameraResultCropWindowActivity.createIntent(mActivity, path);
            startActivityForResult(i, Code.ATTACHMENT_CROP_PHOTO);
        } else {
            ToastUtil.showShort(R.string.error_opening_file);
        }
    }

    private void onSelectGalleryVideoResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || shouldNotContinue()) {
            return;
        }

        String videoPath = FileUtil.getFilePath(mActivity, data.getData());
        if (!TextUtils.isEmpty(videoPath)) {
            // The user has selected a video. The returned data is a pointer to the video.
            Uri uri = Uri.fromFile(new File(videoPath));
            // A file URI is built from the resolved path, and URI permission is granted on it
            // before it is wrapped in a LocalFile.
            PermissionsUtil.grantUriPermission(mActivity, uri);
            addLocalFile(uri);
        } else {
            ToastUtil.showShort(R.string.error_opening_file);
        }
    }

    private void onCropImageResult(int resultCode, Intent data) {
        // Both camera photos and gallery images end here after cropping, so every image attachment
        // uses the URI the crop screen returns.
        if (resultCode == Activity.RESULT_OK) {
            // The cropped image's uri is returned as the result intent's data.
            addLocalFile(data.getData());
        }
    }

    private void onAddDeviceFileResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            addLocalFile(data.getData());
        }
    }

    private void onAddLinkResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The link screen returns the Link as a parcelable extra under "link"; links skip the
            // LocalFile and upload path and go to onNonMediaAttachmentAdded.
            Link link = data.getParcelableExtra("link");
            mListener.onNonMediaAttachmentAdded(link);
        }
    }

    private void onDrawSketchResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            PermissionsUtil.grantUriPermission(mActivity, uri);
            LocalFile localFile = AttachmentsUtil.createLocalFile(mActivity, uri, true);

            // The sketch is tracked with the same post type that opened the sketchpad, before the
            // listener receives the file.
            SketchTrackingUtil.onSketchAttached(mSketchInitiator.getPostType());

            addLocalFile(localFile);
        }
    }

}
