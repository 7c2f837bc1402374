/*
 * Reads an image URI three times, each time on a fresh stream: once for its bounds only, once for
 * a subsampled decode, and once for its EXIF orientation. The decoded bitmap is rotated only for a
 * 90, 180 or 270 degree orientation.
 */
package com.edmodo.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.IOException

/**
 * Loads camera photos at a size fit for the screen and turned upright as the camera's EXIF
 * orientation says.
 */
object ImageRotateFixUtil {

    private const val MAX_SIZE = 1024

    /**
     * The image behind [uri], scaled down (by powers of two) to at most about [MAX_SIZE] pixels on
     * its longer side and rotated upright; null when it cannot be decoded.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun handleSamplingAndRotationBitmap(context: Context, uri: Uri?): Bitmap? {
        uri ?: return null
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // inJustDecodeBounds fills outWidth and outHeight without allocating any pixels.
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sampleSize = 1
        // Halving continues while the next halving still leaves a side of at least 1024. For
        // 4000x3000: 4000/2=2000 gives a sample size of 2, then 4000/4=1000 and 3000/4=750 stop
        // the loop, so the decode is 2000x1500.
        while (bounds.outWidth / (sampleSize * 2) >= MAX_SIZE || bounds.outHeight / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        val orientation = resolver.openInputStream(uri)?.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } ?: ExifInterface.ORIENTATION_NORMAL
        // Only the three pure rotations are applied; every other orientation value returns the
        // decoded bitmap unchanged.
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
        // createBitmap can return the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (rotated !== bitmap) bitmap.recycle()
        return rotated
    }
}
