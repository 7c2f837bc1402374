/*
 * Downloads an attachment through ThirdPartyAPI's service, cast to S3Service, and shows its
 * progress in a notification. Progress updates and both outcomes are posted with launchUI on the
 * receiving CoroutineScope. On success the output file goes to
 * AttachmentsUtil.onDownloadFileSuccess; on a NetworkError the code shows a toast, puts failure
 * text in the same notification and clears the file's notification id.
 */
package com.edmodo.app.util

import android.app.NotificationManager
import android.content.Context

import androidx.core.app.NotificationCompat

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.ThirdPartyAPI
import com.edmodo.app.model.network.service.S3Service
import com.edmodo.app.model.network.service.downloadFile
import com.edmodo.library.core.kotlin.launchUI

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

/**
 * Class that handles what to do in the background when downloading a file
 */
class FileDownloadJob(private val downloadUrl: Ref.ObjectRef<String>, private val filename: String?,
                      private val googleDriveAccessToken: String?,
                      private val builder: NotificationCompat.Builder,
                      private val notificationManager: NotificationManager,
                      private val notificationId: Int, private val context: Context,
                      private val file: Attachable) {

    /**
     * Declared as a CoroutineScope extension so the launchUI calls below run on the caller's
     * scope; it can only be invoked with a scope receiver.
     */
    suspend operator fun CoroutineScope.invoke() {
        try {
            // Last reported percent, updated only when a notification is sent.
            var percent = 0

            val outputFile = (ThirdPartyAPI.service as S3Service).downloadFile(downloadUrl.element, filename,
                    googleDriveAccessToken, { bytesRead, contentLength ->
                val newPercent = (bytesRead * 100 / contentLength).toInt()

                // Only notify on every 10th percent.
                if ((newPercent != percent) && (newPercent % 10 == 0)) {
                    // Example: 512 of 1024 bytes gives 50, a new multiple of ten, so it is
                    // reported; 51 or a repeated 50 is skipped.
                    percent = newPercent

                    launchUI {
                        builder.setProgress(100, percent, false)
                        notificationManager.notify(notificationId, builder.build())
                    }
                }
            })

            launchUI {
                AttachmentsUtil.onDownloadFileSuccess(outputFile, context, builder, notificationId, file)
            }
        } catch (e: NetworkError) {
            // If there is an error in the download, notify user
            launchUI {
                ToastUtil.showLong(R.string.download_fail)

                builder.setContentText(context.getString(R.string.download_fail))
                notificationManager.notify(notificationId, builder.build())

                AttachmentsUtil.removeStringNotificationId(file)
            }
        }
    }
}
