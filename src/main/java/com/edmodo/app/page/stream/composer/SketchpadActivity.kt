/*
 * Hosts a SketchpadFragment and sets its background image from the camera or the gallery, or
 * clears it. A bottom sheet choice arrives in onBottomSheetOptionSelected. If the fragment already
 * holds a drawing, the user confirms in a dialog, and the camera or gallery then opens after a
 * permission check. The picture comes back through onActivityResult, where it is decoded with its
 * sampling and rotation fixed and handed to the fragment. For camera shots the output file is
 * created before launch and kept in mExternalImageFile, which is saved and restored so the photo
 * can still be found after the activity is recreated.
 */
package com.edmodo.app.page.stream.composer

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.showBackButton
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.PermissionCallback
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.page.common.BaseAlertDialogFactory
import com.edmodo.app.util.CameraUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.app.util.GalleryUtil
import com.edmodo.app.util.ImageRotateFixUtil
import com.edmodo.app.util.PermissionsUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.RadiusBackgroundSpan
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.append
import com.edmodo.library.ui.util.UiUtil
import java.io.File
import java.io.IOException

/**
 * Hosts the sketchpad and lets the user pick or remove its background image.
 */
class SketchpadActivity : BaseSingleFragmentActivity(),
    ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {
    /**
     * Camera output file: set just before the capture intent starts and cleared once its result is
     * read, otherwise null.
     */
    private var mExternalImageFile: File? = null

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only the two image request codes are handled here; any other code goes to the base
        // class.
        when (requestCode) {
            Code.ATTACHMENT_NEW_PHOTO, Code.ATTACHMENT_GALLERY_IMAGE -> processSelectedImage(
                requestCode,
                resultCode,
                data
            )
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // File is Serializable, so the pending photo path survives recreation while the camera app
        // is open; onCreate reads it back under the same literal key.
        outState.putSerializable("external_image_file", mExternalImageFile)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast gives null on first launch, when there is no saved state.
        mExternalImageFile = savedInstanceState?.getSerializable("external_image_file") as? File
        showBackButton()
        val spannableBuilder = SpannableStringBuilder(getString(com.edmodo.androidlibrary.R.string.sketchpad))
        spannableBuilder.append(" ")
        val betaText = getString(com.edmodo.androidlibrary.R.string.beta)

        // The beta word gets two spans: text at half the title's size, and a RadiusBackgroundSpan
        // given 4 dp converted to pixels plus the dark blue and white colors.
        spannableBuilder.append(
            betaText,
            RelativeSizeSpan(0.5f),
            RadiusBackgroundSpan(
                UiUtil.convertDpToPx(this, 4),
                ContextCompat.getColor(this, com.edmodo.androidlibrary.R.color.core_blue_dark),
                ContextCompat.getColor(this, com.edmodo.androidlibrary.R.color.white)
            )
        )
        // Setting the title to the spannable keeps its spans, so the badge styling is shown.
        title = spannableBuilder
    }

    override fun onStart() {
        super.onStart()
        // The orientation found at start is locked to its sensor variant. A portrait screen can
        // still flip upside down but cannot turn to landscape, and a landscape screen is held the
        // same way. This runs on every onStart.
        val orientation = getResources().getConfiguration().orientation
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
    }

    override fun createMainContentFragment(): Fragment {
        // Both extras come from createIntent; either may be null, and the fragment receives them
        // unchanged.
        val initiator = intent?.getStringExtra("type")
        return SketchpadFragment.newInstance(initiator, intent?.getParcelableExtra<Attachable>("attachment"))
    }

    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        when (option.id) {
            // Any id other than the three background actions is logged as an exception and
            // otherwise ignored.
            Code.ATTACHMENT_NEW_PHOTO, Code.ATTACHMENT_GALLERY_IMAGE, Code.ATTACHMENT_CLEAR_BACKGROUND -> handleBgBottomSheetOptionSelected(
                option.id
            )
            else -> ExceptionLogUtil.log(UnsupportedOperationException("Unknown BottomSheetOption id: " + option.id))
        }
    }

    /**
     * Call the appropriate APIs depending on the user choice for the background.
     */
    private fun handleBgBottomSheetOptionSelected(optionId: Int) {
        (mainContentFragment as? SketchpadFragment)?.run {
            // The flag is read once, so the branch taken reflects the drawing at the moment of the
            // tap.
            val isDrawingEmpty = isDrawingEmpty
            when (optionId) {
                // With an empty drawing nothing would be lost, so the camera flow starts at once;
                // otherwise the user must confirm first.
                Code.ATTACHMENT_NEW_PHOTO -> if (isDrawingEmpty) {
                    onTakePhotoClick()
                } else {
                    BaseAlertDialogFactory.showConfirmActionDialog(
                        this@SketchpadActivity,
                        com.edmodo.androidlibrary.R.string.title_confirm_discard_sketch,
                        com.edmodo.androidlibrary.R.string.message_confirm_change_background,
                        com.edmodo.androidlibrary.R.string.option_take_photo,
                        { _, _ -> onTakePhotoClick() }
                    )
                }
                Code.ATTACHMENT_GALLERY_IMAGE -> if (isDrawingEmpty) {
                    onOpenImageGalleryClick()
                } else {
                    BaseAlertDialogFactory.showConfirmActionDialog(
                        this@SketchpadActivity,
                        com.edmodo.androidlibrary.R.string.title_confirm_discard_sketch,
                        com.edmodo.androidlibrary.R.string.message_confirm_change_background,
                        com.edmodo.androidlibrary.R.string.option_select_new_Image,
                        { _, _ -> onOpenImageGalleryClick() }
                    )
                }
                Code.ATTACHMENT_CLEAR_BACKGROUND -> if (isDrawingEmpty) {
                    clearBackground()
                } else {
                    // With a drawing present, the positive button calls startOver, the negative
                    // button clears only the background, and the neutral button cancels the
                    // dialog.
                    BaseAlertDialogFactory.showThreeOptionDialog(
                        this@SketchpadActivity,
                        com.edmodo.androidlibrary.R.string.title_confirm_discard_sketch,
                        com.edmodo.androidlibrary.R.string.message_confirm_discard_bg,
                        com.edmodo.androidlibrary.R.string.option_keep_sketch,
                        com.edmodo.androidlibrary.R.string.option_discard_sketch
                    ) { dialog, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> startOver()
                            DialogInterface.BUTTON_NEGATIVE -> clearBackground()
                            DialogInterface.BUTTON_NEUTRAL -> dialog?.cancel()
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles camera button click event to try to launch the camera app, asking
     * for permission if needed.
     */
    private fun onTakePhotoClick() {
        // A device without a camera gets a toast. Otherwise openCameraApp runs only from the
        // callback, once the permission is granted.
        if (CameraUtil.doesDeviceHaveCamera(this)) {
            CameraUtil.requestCameraPermission(this, object : PermissionCallback {
                override fun onPermissionGranted() {
                    openCameraApp()
                }
            })
        } else {
            ToastUtil.showShort(com.edmodo.androidlibrary.R.string.this_device_does_not_have_a_camera)
        }
    }

    /**
     * Handles Image Gallery button click event to try to launch the Image Gallery, asking
     * for permission if needed.
     */
    private fun onOpenImageGalleryClick() {
        // Unlike the camera path, the callback is kept in the inherited permissionCallback
        // property and the request is made separately. The gallery opens only when that callback
        // fires.
        if (!PermissionsUtil.hasPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            permissionCallback = object : PermissionCallback {
                override fun onPermissionGranted() {
                    openImageGallery()
                }
            }
            requestReadExternalStoragePermission()
        } else {
            // When the permission is already held, the gallery opens directly.
            openImageGallery()
        }
    }

    private fun requestReadExternalStoragePermission() {
        PermissionsUtil.checkAndRequestPermissions(
            this, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Launches an intent to open the camera app (if available).
     */
    private fun openCameraApp() {
        // The file must exist before launch, because processSelectedImage later reads the photo
        // from this file and not from the returned Intent.
        mExternalImageFile = CameraUtil.createExternalImageFile(this)
        if (mExternalImageFile != null) {
            startActivityForResult(
                CameraUtil.createImageCaptureIntent(
                    this,
                    mExternalImageFile
                ),
                Code.ATTACHMENT_NEW_PHOTO
            )
        } else {
            // If the file cannot be created, a toast is shown, the error is logged, and no camera
            // is started.
            ToastUtil.showShort(com.edmodo.androidlibrary.R.string.error_creating_file)
            ExceptionLogUtil.log(NullPointerException("Error creating camera output image file."))
        }
    }

    /**
     * Launches an intent to pick an image from the Image Gallery.
     */
    private fun openImageGallery() {
        // The picked image comes back through onActivityResult under this request code.
        startActivityForResult(
            GalleryUtil.getPickImageFromGalleryIntent(),
            Code.ATTACHMENT_GALLERY_IMAGE
        )
    }

    /**
     * Verifies that the attachment response indicates a successful Image action,
     * and processes the result appropriately.
     *
     * @param requestCode
     * the request code passed into the original
     * `startActivityForResult()` call
     * @param resultCode
     * the result code from the app that handled the image request
     * @param data
     * the Intent that was returned, if any
     */
    private fun processSelectedImage(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // A cancel returns silently, and any other non-OK code is logged and shown as a general
        // error. Example: the user backs out of the camera, resultCode is RESULT_CANCELED, and
        // nothing is shown.
        if (resultCode != RESULT_OK) {
            if (resultCode != RESULT_CANCELED) {
                LogUtil.e { "Unexpected result code: $resultCode" }
                ToastUtil.showShort(com.edmodo.androidlibrary.R.string.error_general)
            }
            return
        }
        var selectedImage: Bitmap? = null
        when (requestCode) {
            Code.ATTACHMENT_GALLERY_IMAGE -> {
                // The gallery returns a content Uri in the data Intent. A missing Intent or Uri
                // leaves selectedImage null, which ends in the error toast below.
                val fileUri = data?.data
                if (fileUri != null) {
                    // The image is read through the content resolver, sampled and its rotation
                    // corrected, as for photos.
                    try {
                        selectedImage = ImageRotateFixUtil.handleSamplingAndRotationBitmap(this, fileUri)
                    } catch (e: IOException) {
                        // A read failure is only logged; the null bitmap then triggers the toast
                        // at the end.
                        LogUtil.e(e)
                    }
                }
            }
            Code.ATTACHMENT_NEW_PHOTO -> {
                // If the activity was recreated while the camera was open, this field was restored
                // from the saved instance state.
                val fileUri = FileUtil.getFileUri(
                    this,
                    mExternalImageFile
                )
                // The field is cleared as soon as its Uri is taken, so a later result cannot reuse
                // the same file.
                mExternalImageFile = null
                try {
                    selectedImage = ImageRotateFixUtil.handleSamplingAndRotationBitmap(
                        this, fileUri
                    )
                } catch (e: IOException) {
                    LogUtil.e(e) { "Error loading the camera photo" }
                }
            }
            else -> {
                // Only reached if some caller passes another request code. The bitmap stays null,
                // so the error toast also shows.
                val additionalMessage = "Should only passCode.ATTACHMENT_GALLERY_IMAGE or Code.ATTACHMENT_NEW_PHOTO here. Found $requestCode"
                ExceptionLogUtil.log(
                    IllegalArgumentException(
                        additionalMessage
                    )
                )
            }
        }
        // If the main fragment is not a SketchpadFragment, the decoded image is dropped without a
        // toast.
        if (selectedImage != null) {
            (mainContentFragment as? SketchpadFragment)?.setBackgroundImage(selectedImage)
        } else {
            ToastUtil.showShort(com.edmodo.androidlibrary.R.string.error_general)
        }
    }

    companion object {
        /**
         * Creates an intent for launching the activity.
         * @param postType Initiator type the sketchpad is launched from
         * @param attachment Optional attachment
         */
        fun createIntent(
            postType: String?,
            attachment: Attachable? = null
        ): Intent {
            // The extra keys type and attachment are the ones createMainContentFragment reads
            // back; a null attachment is stored as a null extra.
            return Intent(Edmodo.getInstance(),
                SketchpadActivity::class.java)
                .putExtra("type", postType)
                .putExtra("attachment", attachment)
        }


    }
}
