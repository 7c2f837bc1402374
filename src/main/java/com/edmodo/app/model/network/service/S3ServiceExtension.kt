/*
 * Turns server-issued S3UploadParams into the multipart post S3Service sends, for a File or a
 * content Uri. It also downloads a URL into app storage. Each upload extension has a JvmName twin
 * for Java callers.
 */
package com.edmodo.app.model.network.service

import android.net.Uri
import android.os.Environment
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.S3UploadParams
import com.edmodo.network.OnProgressListener
import java.io.File

/**
 * The signed fields first, the file last, as storage requires.
 */
private fun S3UploadParams.form(file: Any): Map<String, Any?> =
    LinkedHashMap<String, Any?>(payload ?: emptyMap()).apply { put("file", file) }

fun S3Service.uploadFile(params: S3UploadParams, file: File, listener: OnProgressListener? = null) =
    postForm(params.url, params.form(file), listener)

@JvmName("uploadFileTo")
fun uploadFile(service: S3Service, params: S3UploadParams, file: File, listener: OnProgressListener? = null) =
    service.uploadFile(params, file, listener)

/**
 * Sends the same form as uploadFile, with a content Uri as the file part.
 */
fun S3Service.uploadUri(params: S3UploadParams, uri: Uri, listener: OnProgressListener? = null) =
    postForm(params.url, params.form(uri), listener)

@JvmName("uploadUriTo")
fun uploadUri(service: S3Service, params: S3UploadParams, uri: Uri, listener: OnProgressListener? = null) =
    service.uploadUri(params, uri, listener)

/**
 * Downloads [url] into the app's download folder, under [filename] or else the URL's last path
 * segment; a Google Drive file needs the user's Google token.
 */
fun S3Service.downloadFile(
    url: String,
    filename: String?,
    googleDriveAccessToken: String?,
    listener: OnProgressListener?
): File {
    val context = Edmodo.getInstance()
    // getExternalFilesDir returns null when shared storage is unavailable, so internal storage is
    // used instead.
    val folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
    val file = File(folder, filename ?: Uri.parse(url).lastPathSegment ?: "download")
    download(url, googleDriveAccessToken, file, listener)
    return file
}
