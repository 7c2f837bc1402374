package com.edmodo.app.page.stream.composer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.edmodo.app.Edmodo
import com.edmodo.app.page.common.BaseCropWindowActivity
import com.edmodo.app.util.BitmapUtil
import com.edmodo.app.util.FileUtil
import java.io.File

class CameraResultCropWindowActivity : BaseCropWindowActivity(), View.OnClickListener {
    private var mIsCropSaveToSourceEnable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIsCropSaveToSourceEnable = intent.getBooleanExtra("is_crop_save_to_source_enable", false)
    }

    /**
     * Returns null when no "ratio" extra was passed.
     */
    override fun getAspectRatio() = intent.getIntArrayExtra("ratio")

    override fun fixAspectRatio(): Boolean = false

    override fun onUseButtonClick(croppedImage: Bitmap) {
        var uri: Uri? = null
        var file: File? = null
        val sourceFilePath = sourceFilePath
        // With a path, the source file is overwritten only when saving to source is enabled and
        // the file is writable. Otherwise a temp file receives the crop.
        if (sourceFilePath != null && sourceFilePath.isNotEmpty()) {
            file = File(sourceFilePath)
            if (mIsCropSaveToSourceEnable) {
                if (!file.canWrite()) {
                    file = createTempSourceFile()
                }
            } else {
                file = createTempSourceFile()
            }
        } else if (mIsCropSaveToSourceEnable) {
            // With no path, the crop goes back to the source uri when enabled. If that write
            // fails, a temp file is used instead.
            if (BitmapUtil.writeImageToFile(this, croppedImage, sourceUri)) {
                uri = sourceUri
            } else {
                file = createTempSourceFile()
            }
        } else {
            file = createTempSourceFile()
        }
        // The result of this write is ignored, so the file's uri is returned even if writing
        // failed.
        if (file != null) {
            BitmapUtil.writeImageToFile(croppedImage, file)
            uri = Uri.fromFile(file)
        }
        val data = Intent()
        // If temp file creation returned null, the result still reports RESULT_OK but carries no
        // data uri.
        if (uri != null) {
            data.data = uri
        }
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * The nanosecond clock gives each crop a distinct name, for example "123456789.jpeg", in the
     * "Uploads" folder.
     */
    private fun createTempSourceFile(): File? = FileUtil.createTempFile(
        Edmodo.instance as Context,
        System.nanoTime().toString() + ".jpeg",
        "Uploads"
    )

    companion object {
        /**
         * Intent will be used to crop the camera image.
         * Parameters filePath - filePath to open
         * aspectRatio - aspect ratio handed to the crop window.
         * canCropSourceImage - if true will replace the cropped image to the original source file,
         * if possible
         */
        @JvmStatic
        fun createIntent(
            filePath: String?, aspectRatio: IntArray?,
            canCropSourceImage: Boolean
        ): Intent {
            val intent = Intent(Edmodo.instance, CameraResultCropWindowActivity::class.java)
            intent.putExtra("file_path", filePath)
            intent.putExtra("ratio", aspectRatio)
            // This key must match the one read in onCreate. When it is false, the source is never
            // overwritten.
            intent.putExtra("is_crop_save_to_source_enable", canCropSourceImage)
            return intent
        }

        /**
         * Intent will be used to crop the camera image.
         * Parameters uri - uri to open
         * aspectRatio - aspect ratio handed to the crop window.
         * canCropSourceImage - if true will replace the cropped image to the original source file,
         * if possible
         */
        @JvmStatic
        fun createIntent(
            uri: Uri?, aspectRatio: IntArray?,
            canCropSourceImage: Boolean
        ): Intent {
            val intent = Intent(Edmodo.instance, CameraResultCropWindowActivity::class.java)
            intent.putExtra("uri", uri)
            intent.putExtra("ratio", aspectRatio)
            intent.putExtra("is_crop_save_to_source_enable", canCropSourceImage)
            return intent
        }
    }
}
