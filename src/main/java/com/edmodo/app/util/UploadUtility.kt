/*
 * Derives a thumbnail name from a local file's S3 name, asks OneAPI for S3 upload parameters for
 * that name, stores the resulting URL on the LocalFile, then uploads the thumbnail file and
 * deletes it from the device. Each network call runs under withIO inside a launchUI coroutine, and
 * results reach the caller only through S3UploadListener. getThumbnailS3UploadParams hands its
 * parameters to uploadThumbnailToS3, and most failures go through onS3UploadError.
 */
package com.edmodo.app.util

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.S3UploadParams
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.ThirdPartyAPI
import com.edmodo.app.model.network.service.oneapi.getAttachmentS3UploadParams
import com.edmodo.app.model.network.service.uploadFile
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.io.File

object UploadUtility {

    interface S3UploadListener {
        fun onS3UploadSuccess(localFile: LocalFile, fileUrl: String)
        /**
         * Receives the LocalFile id, or an empty string when that id is null.
         */
        fun onS3UploadFailure(id: String)
    }

    // region Upload thumbnail

    fun getThumbnailS3UploadParams(localFile: LocalFile, callback: S3UploadListener) {
        // Thumbnail name is the S3 file name with "_t" inserted before the extension
        val regex = "(.*)\\."
        // The greedy group reaches the last dot, so "photo.v2.jpg" becomes "photo.v2_t.jpg"; a
        // name without a dot is left unchanged.
        val regexReplace = "$1_t."
        val thumbName = localFile.s3Filename
        val thumbFileName = if (thumbName.isNullOrEmpty()) "" else thumbName.replace(regex.toRegex(), regexReplace)
        launchUI {
            try {
                // Get S3 upload params
                val thumbnailS3Params = withIO {
                    getAttachmentS3UploadParams(OneAPI.service, thumbFileName)
                }

                // Set the thumbnail s3 url to #url/#key
                thumbnailS3Params?.apply {
                    val url = this.url
                    val s3Key = uploadPayload?.get("key")
                    val thumbnailUrl = "$url/$s3Key"
                    localFile.thumbUrl = thumbnailUrl

                    uploadThumbnailToS3(this, localFile.thumbnailFile, localFile, callback)
                }
            } catch (e: NetworkError) {
                onS3UploadError("Error getting S3 Upload Params for thumbnail.", e, callback, localFile.id)
            }
        }
    }

    internal fun uploadThumbnailToS3(thumbnailS3Params: S3UploadParams?, thumbnail: File?, localFile: LocalFile, listener: S3UploadListener) {
        thumbnailS3Params ?: run {
            onS3UploadError(
                logMessage = "S3 Upload Params for thumbnail are null.",
                e = NullPointerException("S3 Upload Params for thumbnail are null."),
                listener = listener,
                id = localFile.id
            )
            return
        }

        // A missing thumbnail file is logged and reported to the listener as a failure.
        thumbnail ?: run {
            LogUtil.e { "No thumbnail to upload" }
            listener.onS3UploadFailure(localFile.id.orEmpty())
            return
        }

        launchUI {
            try {
                // Upload thumbnail to S3
                withIO {
                    uploadFile(ThirdPartyAPI.service, thumbnailS3Params, thumbnail)
                }
                // Delete thumbnail file from device once uploaded to S3
                if (!thumbnail.delete()) {
                    LogUtil.e { "Cannot delete file:$thumbnail" }
                }

                // Passes the local path of the file just deleted; the S3 location is on
                // localFile.thumbUrl.
                listener.onS3UploadSuccess(localFile, thumbnail.path)
            } catch (e: NetworkError) {
                onS3UploadError("Could not upload to S3.", e, listener, localFile.id)
            }
        }
    }

    /**
     * Notifies the listener before showing the toast and logging.
     */
    private fun onS3UploadError(logMessage: String, e: Exception, listener: S3UploadListener, id: String?) {
        listener.onS3UploadFailure(id.orEmpty())
        ToastUtil.showShort(R.string.error_uploading_file)
        LogUtil.e(e) { logMessage }
    }

    // endregion Upload thumbnail
}
