/*
 * Fragment base that launches attachment sources (library, device file, gallery, camera, link,
 * sketch) and turns each result into an attachment. onActivityResult routes by request code to a
 * per-source handler. Files end up in addLocalFile, while library items and links go to the
 * abstract onLibraryItemAdded and onLinkAdded. The device file, gallery and camera actions first
 * check the read-external-storage permission; when it is missing, they register a
 * PermissionCallback that opens the source once it is granted. The camera path takes two steps:
 * openCameraApp records the output file in mCameraResultFilePath, which survives recreation
 * through the saved state, and the camera result opens a crop screen whose own result adds the
 * file.
 */
package com.edmodo.androidlibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.edmodo.androidlibrary.composer.CreateLinkActivity;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.LocalFile;
import com.edmodo.app.util.ActivityUtil;
import com.edmodo.androidlibrary.util.AttachmentsUtil;
import com.edmodo.androidlibrary.util.BaseAttachmentsHandler;
import com.edmodo.app.util.CameraUtil;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.app.util.GalleryUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.app.util.PermissionsUtil;
import com.edmodo.androidlibrary.util.ToastUtil;
import com.edmodo.app.base.PermissionCallback;
import com.edmodo.app.util.AppUtil;

import java.io.File;

public abstract class BaseAttachmentsUploadFragment extends S3UploadFragment
        implements SketchTrackingUtil.SketchInitiator {

    /**
     * Bundle key for mCameraResultFilePath; written in onSaveInstanceState and read back in
     * onCreate.
     */
    protected static final String BUNDLE_EXTRA_CAMERA_RESULT_FILE_PATH = "camera_result_file_path";

    /**
     * Absolute path of the file the camera app writes to. It is set in openCameraApp, handed to
     * the crop screen, and cleared after a successful camera result.
     */
    protected String mCameraResultFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null on a fresh start, so the path is restored only when the fragment is being
        // recreated.
        if (null != savedInstanceState) {
            mCameraResultFilePath =
                    savedInstanceState.getString(BUNDLE_EXTRA_CAMERA_RESULT_FILE_PATH);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save this because camera result file path may be lost
        // after activity restored from the background.
        outState.putString(BUNDLE_EXTRA_CAMERA_RESULT_FILE_PATH, mCameraResultFilePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each case receives the result code and data unchanged; unknown request codes fall
        // through to the superclass so S3UploadFragment can handle its own.
        switch (requestCode) {
            // Select library item
            case Code.ATTACHMENT_ADD_LIBRARY_ITEM:
                onAddLibraryItemResult(resultCode, data);
                break;
            // Add file from local storage
            case Code.ATTACHMENT_ADD_DEVICE_FILE:
                onAddDeviceFileResult(resultCode, data);
                break;
            // Add camera shot
            case 804:
                // The photo is not attached here; it first goes to the crop screen, and only the
                // crop result (Code.ATTACHMENT_CROP_PHOTO) adds the file.
                onTakePhotoResult(resultCode, data);
                break;
            // Add picture from gallery
            case Code.ATTACHMENT_GALLERY_IMAGE:
                onSelectFromGalleryResult(resultCode, data);
                break;
            // Crop window result
            case Code.ATTACHMENT_CROP_PHOTO:
                onCropImageResult(resultCode, data);
                break;
            case Code.ATTACHMENT_ADD_LINK:
                onAddLinkResult(resultCode, data);
                break;
            case Code.ATTACHMENT_DRAW_SKETCH:
                onDrawSketchResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    //  Basic Attachments Actions
    //  1. Library
    //  2. Device Storage
    //  3. Camera
    //  4. Link
    //  5. Sketch
    ///////////////////////////////////////////////////////////////////////////////

    public void onAddFileFromLibraryClick() {
        BaseEdmodoContext.getInstance().getAttachmentsHandler()
                .startAttachFromLibraryActivity(this,
                        Code.ATTACHMENT_ADD_LIBRARY_ITEM);
    }

    public void onAddFileFromDeviceClick() {
        boolean hasReadExternalStoragePermission = PermissionsUtil.hasPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (!hasReadExternalStoragePermission) {
            // The callback only stores the follow-up action. The method then returns so the picker
            // is not opened before the permission is granted.
            setPermissionCallback(new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    openFilePicker();
                }
            });

            requestReadExternalStoragePermission();
            return;
        }

        openFilePicker();
    }

    public void onDrawSketchClick() {
        BaseEdmodoContext.getInstance().getAttachmentsHandler()
                .startDrawSketchActivity(this, Code.ATTACHMENT_DRAW_SKETCH, getPostType());
    }

    public void onAddLinkClick() {
        Intent intent = CreateLinkActivity.createIntent(getActivity(), null);

        ActivityUtil.startActivityForResult(this, intent,
                Code.ATTACHMENT_ADD_LINK);
    }

    ///////////////////////////////////////////////////////////////////////////////
    //  Advanced Attachments Actions
    //  1. Open Gallery
    //  2. Take Photos
    ///////////////////////////////////////////////////////////////////////////////

    /**
     *  Ask for the READ_EXT_STORAGE permission first. If
     *  selected, start the actual Open Gallery action
     */
    public void onOpenGalleryClick() {
        boolean hasReadExternalStoragePermission =
                PermissionsUtil.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (!hasReadExternalStoragePermission) {
            setPermissionCallback(new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    openImageGallery();
                }
            });

            requestReadExternalStoragePermission();
            return;
        }

        openImageGallery();
    }

    /**
     *  Ask for the READ_EXT_STORAGE permission first. If
     *  selected, start the actual Take Photo action
     */
    public void onTakePhotoClick() {
        boolean hasReadExternalStoragePermission =
                PermissionsUtil.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (!hasReadExternalStoragePermission) {
            setPermissionCallback(new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    openCameraApp();
                }
            });

            requestReadExternalStoragePermission();
            return;
        }

        openCameraApp();
    }

    protected void onTakePhotoResult(int resultCode, Intent data) {
        // On a cancelled or failed capture, the path is kept and nothing is attached.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = CameraResultCropWindowActivity.createIntent(getActivity(),
                    mCameraResultFilePath);

            ActivityUtil.startActivityForResult(this, intent,
                    Code.ATTACHMENT_CROP_PHOTO);

            // Because crop screen is shown later, clear the image file
            // path here.
            mCameraResultFilePath = null;
        }
    }

    protected void onSelectFromGalleryResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri contentUri = data.getData();

            // A URI that FileUtil does not treat as local is copied into a temporary file first,
            // and addLocalFile gets a file URI for that copy.
            if (FileUtil.isLocalFile(contentUri)) {
                addLocalFile(contentUri);
            } else {
                Uri tempUri = Uri.fromFile(FileUtil.writeToTempFile(contentUri));
                addLocalFile(tempUri);
            }
        }
    }

    protected void onCropImageResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            addLocalFile(data.getData());
        }
    }

    protected void onAddDeviceFileResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            addLocalFile(data.getData());
        }
    }

    protected void requestReadExternalStoragePermission() {
        // Only asks for the permission; each caller registers its PermissionCallback just before
        // calling this.
        PermissionsUtil.checkAndRequestPermissions(getActivity(),
                R.string.read_external_storage_permission_message,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    protected void onAddLibraryItemResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Attachable attachable = null;
            // The extras are checked in this order and the first one present wins; a RESULT_OK
            // carrying none of the three throws.
            if (data.hasExtra("library_item")) {
                attachable = data.getParcelableExtra("library_item");
            } else if (data.hasExtra("onedrive_library_item")) {
                attachable = data.getParcelableExtra("onedrive_library_item");
            } else if (data.hasExtra("google_drive_library_item")) {
                attachable = data.getParcelableExtra("google_drive_library_item");
            } else {
                throw new IllegalStateException("Library item was not returned.");
            }

            onLibraryItemAdded(attachable);
        }
    }

    protected void onAddLinkResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Null if the result carries no "link" extra; onLinkAdded receives whatever value was
            // sent.
            Link link = data.getParcelableExtra("link");
            onLinkAdded(link);
        }
    }

    protected void onDrawSketchResult(int resultCode, Intent data) {
        // The isAdded check guards getActivity, which returns null once the fragment is detached;
        // a late result is then dropped.
        if (resultCode == Activity.RESULT_OK && isAdded()) {
            Uri sketchUri = data.getData();
            FragmentActivity parentActivity = getActivity();
            // Permission is granted on the sketch URI before AttachmentsUtil reads it to build the
            // LocalFile.
            PermissionsUtil.grantUriPermission(parentActivity, sketchUri);
            LocalFile localFile = AttachmentsUtil.createLocalFile(parentActivity,
                    sketchUri, true);
            // Tracking runs only after a sketch result has been turned into a LocalFile.
            SketchTrackingUtil.onSketchAttached(getPostType());
            addLocalFile(localFile);
        }
    }

    protected abstract void onLibraryItemAdded(Attachable libraryItem);

    protected abstract void onLinkAdded(Link link);

    private void openCameraApp() {
        BaseAttachmentsHandler handler = BaseEdmodoContext.getInstance().getAttachmentsHandler();
        // Null when the output file cannot be created, in which case the camera is not opened.
        File externalImageFile = CameraUtil.INSTANCE.createExternalImageFile(getContext());

        if (null != externalImageFile) {
            mCameraResultFilePath = externalImageFile.getAbsolutePath();
            handler.openCameraAppForResult(this, externalImageFile);
        } else {
            ToastUtil.showShort(R.string.error_creating_file);
            LogUtil.e(getClass(), "Error creating camera output image file.");

            // The exception is built but not thrown; it is only reported through
            // BaseEdmodoContext.logException, so the failure is recorded without crashing.
            final NullPointerException exception =
                    new NullPointerException("Error creating camera output image file.");
            BaseEdmodoContext.logException(exception);
        }
    }

    private void openImageGallery() {
        Intent pickImageFromCameraIntent = GalleryUtil.getPickImageFromGalleryIntent();

        // The result returns under ATTACHMENT_GALLERY_IMAGE and is handled by
        // onSelectFromGalleryResult.
        ActivityUtil.startActivityForResult(this,
                pickImageFromCameraIntent,
                Code.ATTACHMENT_GALLERY_IMAGE);
    }

    private void openFilePicker() {
        Intent filePickerIntent = AppUtil.getFilePickerIntent();

        // The result returns under ATTACHMENT_ADD_DEVICE_FILE, and onAddDeviceFileResult attaches
        // the returned URI directly.
        ActivityUtil.startActivityForResult(this,
                filePickerIntent,
                Code.ATTACHMENT_ADD_DEVICE_FILE);
    }
}
