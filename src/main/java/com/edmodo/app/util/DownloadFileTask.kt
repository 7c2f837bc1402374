/*
 * Builds the download job right away and returns a suspending task that runs it, so every run of
 * the returned task shares the same job and URL holder.
 */
package com.edmodo.app.util

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.edmodo.app.model.datastructure.Attachable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * The background work of a file download, as a coroutine task: a [FileDownloadJob] for these
 * arguments.
 */
fun DownloadFileTask(
    downloadUrl: String?,
    fileName: String?,
    googleDriveAccessToken: String?,
    builder: NotificationCompat.Builder,
    notificationManager: NotificationManager,
    notificationId: Int,
    context: Context,
    file: Attachable
): suspend CoroutineScope.() -> Unit {
    // FileDownloadJob takes the URL in a Ref.ObjectRef, a holder whose element can be reassigned,
    // so the URL it uses is not fixed by this call.
    val url = Ref.ObjectRef<String>().apply { element = downloadUrl }
    val job = FileDownloadJob(url, fileName, googleDriveAccessToken, builder, notificationManager, notificationId, context, file)
    // with(job) makes the job the receiver for invoke().
    return { with(job) { invoke() } }
}
