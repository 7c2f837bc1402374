/*
 * Hosts the sketchpad fragment and lets the user replace its background with a camera photo or a
 * gallery image, or clear it. A bottom-sheet choice goes to handleBgBottomSheetOptionSelected,
 * which asks for confirmation when the drawing is not empty. It then checks the storage permission
 * before starting the camera or gallery for a result under a Code request code. onActivityResult
 * routes those codes to processSelectedImage, which decodes the image with sampling and rotation
 * correction and hands it to the fragment. The camera output file lives in a field that is saved
 * in the instance state, so it survives recreation while the camera is open.
 */
package com.edmodo.androidlibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.edmodo.app.util.CameraUtil;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.app.util.GalleryUtil;
import com.edmodo.app.util.ImageRotateFixUtil;
import com.edmodo.library.core.LogUtil;
import com.edmodo.app.util.PermissionsUtil;
import com.edmodo.androidlibrary.util.ToastUtil;
import com.edmodo.app.widget.bottomsheet.BottomSheetOption;
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment;
import com.edmodo.app.base.PermissionCallback;

import java.io.File;
import java.io.IOException;

/**
 * Activity hosting the Sketchpad fragment and handling the choice of its background image.
 */
public class SketchpadActivity extends SingleFragmentActivity
        implements ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    /**
     * Used as the log tag for LogUtil errors in this activity.
     */
    private final static Class CLASS = SketchpadActivity.class;
    // Output file for the camera capture
    private File mExternalImageFile;

    /**
     * The post type is stored under the "type" extra, which createMainContentFragment reads back
     * to build the fragment.
     */
    public static Intent createIntent(Context context, String postType) {
        Intent intent = new Intent(context, SketchpadActivity.class);
        intent.putExtra("type", postType);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two image request codes are handled here; every other code falls through
        // untouched, and super is still called afterwards for all of them.
        switch (requestCode) {
            case Code.ATTACHMENT_NEW_PHOTO:
            case Code.ATTACHMENT_GALLERY_IMAGE:
                processSelectedImage(requestCode, resultCode, data);
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the camera output path so a photo taken while the activity was destroyed
            // can still be read in processSelectedImage.
            mExternalImageFile = (File) savedInstanceState.getSerializable("externalImageFile");
        }

        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, which simply restores as null.
        outState.putSerializable("externalImageFile", mExternalImageFile);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keep the current orientation, allowing only sensor flips within it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * @return A new SketchpadFragment
     */
    @Override
    protected Fragment createMainContentFragment() {
        // The "type" extra set by createIntent becomes the fragment's post type; if the intent
        // lacks it, null is passed.
        return SketchpadFragment.newInstance(getIntent().getStringExtra("type"));
    }

    @Override
    public void onBottomSheetOptionSelected(BottomSheetOption option) {
        // Option ids are Code constants, so they share values with the request codes used in
        // onActivityResult; any id other than the three background options throws.
        int id = option.getId();
        switch (id) {
            case Code.ATTACHMENT_GALLERY_IMAGE:
            case Code.ATTACHMENT_NEW_PHOTO:
            case Code.ATTACHMENT_CLEAR_BACKGROUND:
                handleBgBottomSheetOptionSelected(id);
                break;
            default:
                throw new UnsupportedOperationException("Unknown BottomSheetOption id: " + id);
        }
    }

    private void handleBgBottomSheetOptionSelected(final int id) {
        // The main content fragment is assumed to be the SketchpadFragment created by
        // createMainContentFragment. Whether the drawing is empty decides if the user must confirm
        // before the background changes.
        final SketchpadFragment fragment = (SketchpadFragment) getMainContentFragment();
        boolean drawingEmpty = fragment.isDrawingEmpty();
        switch (id) {
            case Code.ATTACHMENT_NEW_PHOTO:
                if (drawingEmpty) {
                    onTakePhotoClick();
                } else {
                    // With strokes present, the camera is only opened from the dialog's click
                    // listener, so dismissing the dialog leaves the sketch untouched.
                    BaseAlertDialogFactory.showConfirmActionDialog(SketchpadActivity.this,
                            R.string.title_confirm_discard_sketch,
                            R.string.message_confirm_change_background,
                            R.string.option_take_photo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onTakePhotoClick();
                        }
                    });
                }
                break;
            case Code.ATTACHMENT_GALLERY_IMAGE:
                if (drawingEmpty) {
                    onOpenImageGalleryClick();
                } else {
                    BaseAlertDialogFactory.showConfirmActionDialog(SketchpadActivity.this,
                            R.string.title_confirm_discard_sketch,
                            R.string.message_confirm_change_background,
                            R.string.option_select_new_Image,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onOpenImageGalleryClick();
                        }
                    });
                }
                break;
            case Code.ATTACHMENT_CLEAR_BACKGROUND:
                if (drawingEmpty) {
                    fragment.clearBackground();
                } else {
                    // Three choices when strokes exist: the neutral button cancels, the negative
                    // button clears only the background, and the positive button calls startOver.
                    // Any other button id throws.
                    BaseAlertDialogFactory.showThreeOptionDialog(SketchpadActivity.this,
                            R.string.title_confirm_discard_sketch,
                            R.string.message_confirm_discard_bg,
                            R.string.option_keep_sketch,
                            R.string.option_discard_sketch,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEUTRAL:
                                    dialog.cancel();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    fragment.clearBackground();
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    fragment.startOver();
                                    break;
                                default:
                                    throw new IllegalArgumentException(
                                            "Unexpected dialog button pressed. Button Id: " + which
                                    );
                            }
                        }
                    });
                }
                break;
            default:
                throw new UnsupportedOperationException("Unexpected BottomSheetOption id: " + id);
        }
    }

    /**
     * Take photo through camera
     */
    private void onTakePhotoClick() {
        // A device without a camera only gets a toast; no permission is requested and no file is
        // created.
        if (!CameraUtil.INSTANCE.doesDeviceHaveCamera(this)) {
            ToastUtil.showShort(R.string.this_device_does_not_have_a_camera);
        } else {
            // When the storage permission is missing, openCameraApp is registered as the grant
            // callback before the request is made, so the camera opens only after the permission
            // is granted.
            if (PermissionsUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openCameraApp();
            } else {
                setPermissionCallback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        openCameraApp();
                    }
                });
                requestReadExternalStoragePermission();
            }
        }
    }

    private void onOpenImageGalleryClick() {
        // Same permission pattern as the camera path, deferring openImageGallery until the grant.
        if (PermissionsUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openImageGallery();
        } else {
            setPermissionCallback(new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    openImageGallery();
                }
            });
            requestReadExternalStoragePermission();
        }
    }

    // Request Permission for Read External Storage
    public void requestReadExternalStoragePermission() {
        // Requests only READ_EXTERNAL_STORAGE, passing the message string resource to
        // PermissionsUtil along with the permission.
        PermissionsUtil.checkAndRequestPermissions(this,
                R.string.read_external_storage_permission_message,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void openCameraApp() {
        // Kept in a field because the camera writes to this file and returns no bitmap;
        // processSelectedImage reads it back for Code.ATTACHMENT_NEW_PHOTO.
        mExternalImageFile = CameraUtil.INSTANCE.createExternalImageFile(this);
        // When no output file can be created, the user sees a toast, the error is logged and
        // reported as a NullPointerException, and no camera is started.
        if (mExternalImageFile == null) {
            ToastUtil.showShort(R.string.error_creating_file);
            LogUtil.e(CLASS, "Error creating camera output image file.");
            BaseEdmodoContext.logException(
                    new NullPointerException("Error creating camera output image file."));
        } else {
            Intent captureImageIntent =
                    CameraUtil.INSTANCE.createImageCaptureIntent(this, mExternalImageFile);
            // The request code must match the case in onActivityResult and processSelectedImage,
            // or the captured photo is ignored.
            startActivityForResult(captureImageIntent, Code.ATTACHMENT_NEW_PHOTO);
        }
    }

    private void openImageGallery() {
        // The request code must match the gallery case in onActivityResult and
        // processSelectedImage.
        startActivityForResult(
                GalleryUtil.getPickImageFromGalleryIntent(), Code.ATTACHMENT_GALLERY_IMAGE);
    }

    private void processSelectedImage(int requestCode, int resultCode, Intent data) {
        // RESULT_OK decodes and applies the image, RESULT_CANCELED does nothing, and any other
        // result code is logged and shown as a general error.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Stays null if decoding fails, which leads to the error toast below instead of a
                // background change.
                Bitmap rotatedBitmap = null;
                switch (requestCode) {
                    case Code.ATTACHMENT_NEW_PHOTO:
                        // Relies on mExternalImageFile still set from openCameraApp; if the
                        // activity was recreated while the camera was open, the field is
                        // restored in onCreate.
                        Uri fileUri = FileUtil.getFileUri(this, mExternalImageFile);
                        // Get rid of the field reference.
                        mExternalImageFile = null;

                        // Images may be saved with rotation metadata instead of rotated pixels;
                        // ImageRotateFixUtil.handleSamplingAndRotationBitmap handles this
                        try {
                            rotatedBitmap =
                                    ImageRotateFixUtil.handleSamplingAndRotationBitmap(this,
                                            fileUri);
                        } catch (IOException exception) {
                            LogUtil.e(CLASS, "Error fixing bitmap rotation", exception);
                        }
                        break;
                    case Code.ATTACHMENT_GALLERY_IMAGE:
                        Bitmap seletedBitmap = null;
                        // A result without a data Uri leaves the bitmap null, so the user gets the
                        // general error toast.
                        if (data.getData() != null) {
                            // A failed decode leaves the bitmap null, which also ends in the
                            // error toast; sampling and rotation are handled as for photos.
                            try {
                                seletedBitmap = ImageRotateFixUtil.handleSamplingAndRotationBitmap(
                                        this, data.getData());
                            } catch (IOException exception) {
                                LogUtil.e(CLASS, "Error fixing bitmap rotation", exception);
                            }
                        }
                        rotatedBitmap = seletedBitmap;
                        break;
                    default:
                        // Unreachable through onActivityResult, which forwards only the two image
                        // codes.
                        throw new IllegalArgumentException("Should only pass" +
                                "Code.ATTACHMENT_GALLERY_IMAGE or Code.ATTACHMENT_NEW_PHOTO here. " +
                                "Found " + requestCode);
                }

                // On success the fragment receives the corrected bitmap; any null result, from a
                // failed decode or a missing Uri, ends in a single general error toast.
                if (rotatedBitmap != null) {
                    ((SketchpadFragment) getMainContentFragment()).setBackgroundImage(rotatedBitmap);
                } else {
                    ToastUtil.showShort(R.string.error_general);
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
            default:
                // Unexpected result codes are logged with getClass() rather than CLASS, which
                // names the same class unless the activity is subclassed.
                LogUtil.e(getClass(), "result code: " + resultCode);
                ToastUtil.showShort(R.string.error_general);
        }
    }

}
