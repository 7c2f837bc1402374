package com.edmodo.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.exifinterface.media.ExifInterface
import com.edmodo.app.model.datastructure.Dimension
import com.edmodo.library.core.LogUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Bitmap Utility Class
 */
object BitmapUtil {

    /**
     * Calculate the rotate degree of an image.
     *
     * @return the rotate degree read from the EXIF orientation, 0 if unknown or on failure
     */
    fun getImageRotateDegree(filePath: String?): Int {
        var degree = 0

        if (filePath.isNullOrEmpty()) {
            return 0
        }

        try {
            // Only the ORIENTATION tag is read. Mirrored or missing orientations stay at 0.
            val exif = ExifInterface(filePath)
            val orientation = exif
                .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)

            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }

        } catch (e: IOException) {
            LogUtil.e { "We can't get the image rotate degree." }
        }

        return degree
    }

    /**
     * Decode a file, subsampled to fit within the given bounds.
     */
    fun scaleImageFromFile(filePath: String?, maxWidthPx: Int, maxHeightPx: Int): Bitmap? {
        val imageDimens = getImageDimensions(filePath)
        val scaleFactor = calculateScaleFactor(imageDimens, maxWidthPx, maxHeightPx)
        return decodeFile(filePath, scaleFactor)
    }

    private fun getImageDimensions(filePath: String?): Dimension {
        // Query the dimensions.
        val options = BitmapFactory.Options()
        // Only outWidth and outHeight are filled in; no pixels are decoded. They stay -1 if the
        // file cannot be read.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)

        return Dimension(options.outWidth, options.outHeight)
    }

    /**
     * Rotates the image behind the file descriptor and writes it to a temporary JPEG file.
     *
     * @return the temporary file, or null if the image could not be decoded
     */
    fun rotateImageFromFile(fileDescriptor: ParcelFileDescriptor, rotateDegree: Int): File? {
        var file: File? = null

        try {
            file = FileUtil.createTempFile(".jpg")
            val fd = fileDescriptor.fileDescriptor
            // An image that cannot be decoded returns null, but the temp file already created is
            // left behind; the finally block still closes the descriptor.
            val bitmap = BitmapFactory.decodeFileDescriptor(fd) ?: return null

            // If the rotation fails, writeImageToFile gets null, writes nothing and still reports
            // success, so an empty file is returned.
            writeImageToFile(rotateBitmap(bitmap, rotateDegree), file)
        } finally {
            try {
                fileDescriptor.close()
            } catch (e: IOException) {
                LogUtil.e(e)
            }

        }

        return file
    }

    /**
     * Scales the image behind the file descriptor and writes it to a temporary JPEG file.
     *
     * @return the temporary file, or null if the image could not be decoded
     */
    fun scaleImageFromFile(
        fileDescriptor: ParcelFileDescriptor,
        maxWidthPx: Int,
        maxHeightPx: Int
    ): File? {
        var file: File? = null

        try {
            file = FileUtil.createTempFile(".jpg")

            // This reads through the descriptor before decodeFile reads it again; both reads
            // depend on where the descriptor's position is left.
            val imageDimens = getImageDimensions(fileDescriptor)
            val scaleFactor = calculateScaleFactor(imageDimens, maxWidthPx, maxHeightPx)

            val bitmap = decodeFile(fileDescriptor, scaleFactor) ?: return null

            writeImageToFile(bitmap, file)
        } finally {
            // The descriptor is always closed, whether the method returns a file, returns null or
            // throws, so callers must not reuse it.
            try {
                fileDescriptor.close()
            } catch (e: IOException) {
                LogUtil.e(e)
            }

        }

        return file
    }

    /**
     * Decodes the image behind the file descriptor, subsampled to fit within the given bounds.
     */
    fun scaleImageFromFile2Bitmap(
        fileDescriptor: ParcelFileDescriptor,
        maxWidthPx: Int,
        maxHeightPx: Int
    ): Bitmap? {
        try {
            val imageDimens = getImageDimensions(fileDescriptor)
            val scaleFactor = calculateScaleFactor(imageDimens, maxWidthPx, maxHeightPx)

            return decodeFile(fileDescriptor, scaleFactor)
        } finally {
            try {
                fileDescriptor.close()
            } catch (e: IOException) {
                LogUtil.e(e)
            }

        }
    }

    /**
     * Queries the dimensions of an `Image` given a
     * `ParcelFileDescriptor`.
     *
     * @param fileDescriptor The `ParcelFileDescriptor` associated
     * with the image.
     * *
     * @return The `Dimension` of the image that is associated
     * with the file descriptor.
     */
    fun getImageDimensions(fileDescriptor: ParcelFileDescriptor): Dimension {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFileDescriptor(fileDescriptor.fileDescriptor, null, options)

        return Dimension(options.outWidth, options.outHeight)
    }

    /**
     * Determines the amount the image we are trying to scale should be subsampled.
     *
     * @param dimension The size of the image we are trying to scale.
     * *
     * @param maxWidthPx The desired width that we want the image to fit within.
     * *
     * @param maxHeightPx The desired height that we want the image to fit within.
     * *
     * @return The amount that the image should be subsampled.
     */
    private fun calculateScaleFactor(dimension: Dimension, maxWidthPx: Int, maxHeightPx: Int): Int {
        val widthScale = dimension.width / maxWidthPx.toDouble()
        val heightScale = dimension.height / maxHeightPx.toDouble()
        var scaleFactor = 1

        // Images already inside the bounds keep a factor of 1, so nothing is ever scaled up.
        if (widthScale > 1 || heightScale > 1) {
            // Rounds up so the decoded image fits both bounds. Example: 4000x3000 into 1000x1000
            // gives scales 4.0 and 3.0, so the factor is 4.
            scaleFactor = Math.ceil(Math.max(widthScale, heightScale)).toInt()
        }

        return scaleFactor
    }

    fun writeImageToFile(image: Bitmap?, outputFile: File?): Boolean {
        try {
            // A null outputFile makes FileOutputStream throw NullPointerException, which is caught
            // below; a null image leaves the file empty yet still returns true.
            FileOutputStream(outputFile).use { fileOutputStream ->
                image?.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
            }
            return true
        } catch (e: IOException) {
            LogUtil.e(e) { "Unable to write image to file" }
            e.printStackTrace()
            return false
        } catch (e: NullPointerException) {
            LogUtil.e(e) { "Unable to write image to file" }
            e.printStackTrace()
            return false
        }
    }

    fun writeImageToFile(context: Context, image: Bitmap, uri: Uri?): Boolean {
        uri ?: return false
        try {
            // A null stream from the resolver throws at !! and is caught as NullPointerException,
            // returning false.
            context.contentResolver.openOutputStream(uri)!!.use { stream ->
                image.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            }
            return true
        } catch (e: IOException) {
            LogUtil.e(e) { "Unable to write image to file" }
            e.printStackTrace()
            return false
        } catch (e: NullPointerException) {
            LogUtil.e(e) { "Unable to write image to file" }
            e.printStackTrace()
            return false
        }
    }

    fun scaleTempImageFile(bitmap: Bitmap, width: Int, height: Int, recycleBitmap: Boolean): File? {
        val options = BitmapFactory.Options()
        val file = FileUtil.createTempFile(".jpg")
        // A null temp file or a failed first write both return null before any decoding happens.
        file?.let {
            if (!writeImageToFile(bitmap, file)) {
                return null
            }
        } ?: return null

        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true
        // The bitmap is written out and read back so its bounds can be measured from the file.
        BitmapFactory.decodeFile(file.path, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width, height)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        // The subsampled result overwrites the same file that was just decoded.
        writeImageToFile(BitmapFactory.decodeFile(file.path, options), file)
        if (recycleBitmap) {
            // Recycled only after both decodes, because the file alone now holds the image.
            bitmap.recycle()
        }

        return file
    }

    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // Unlike calculateScaleFactor, this only ever yields a power of two and keeps both sides
        // at least the requested size. Example: 4000x3000 with 1000x1000 requested gives halves
        // 2000x1500, so the loop stops at 2.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight
                    && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Rotates the bitmap; the source bitmap is recycled once a rotation is attempted.
     *
     * @return the rotated bitmap, or null if the rotation failed
     */
    private fun rotateBitmap(bitmap: Bitmap?, degrees: Int): Bitmap? {
        var destination = bitmap

        if (degrees != 0 && bitmap != null) {
            val m = Matrix()
            m.setRotate(degrees.toFloat(), bitmap.width / 2.0f, bitmap.height / 2.0f)

            // Cleared so that a failed createBitmap returns null rather than the source, which is
            // recycled below either way.
            destination = null
            try {
                destination = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
                        m, true)
            } catch (ex: IllegalArgumentException) {
                // Rotation failed; null is returned
            } finally {
                // The source is recycled even when the rotation fails, so callers must not use the
                // bitmap they passed in afterwards.
                bitmap.recycle()
            }
        }

        return destination
    }

    /**
     * Decode a file using the provided scale factor
     */
    private fun decodeFile(filePath: String?, scaleFactor: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inSampleSize = scaleFactor
        return BitmapFactory.decodeFile(filePath, options)
    }

    /**
     * Decode a file using the provided scale factor
     */
    private fun decodeFile(fileDescriptor: ParcelFileDescriptor, scaleFactor: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inSampleSize = scaleFactor
        return BitmapFactory.decodeFileDescriptor(fileDescriptor.fileDescriptor, null, options)
    }
}
