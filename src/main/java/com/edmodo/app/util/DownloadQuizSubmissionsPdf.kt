/*
 * Downloads quiz submissions to a file while a notification shows the progress, then offers to
 * open the file through a chooser and marks the notification complete. A nonzero quizId uses the
 * bulk endpoint; otherwise the single submission with quizSubmissionId is fetched. All
 * notification, toast and activity work is posted through launchUI, while the download itself runs
 * in the calling coroutine. A NetworkError turns the notification into a failure message. The
 * fragment's wait indicator is hidden however the download ends.
 */
package com.edmodo.app.util

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.downloadQuizSubmissionById
import com.edmodo.app.model.network.service.oneapi.downloadQuizSubmissions
import com.edmodo.library.core.kotlin.launchUI
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.downloadQuizSubmissionsPdf(
    builder: NotificationCompat.Builder,
    notificationManager: NotificationManager,
    notificationId: Int,
    quizId: Long,
    fileName: String,
    quizSubmissionId: Long,
    context: Context,
    fragment: Fragment
) {
    try {
        var progress = 0
        // Receives bytes read and the total length; a length of zero or less yields 0%. For
        // example, 3,000 of 10,000 bytes gives 30, and if progress was 20, then 30 > 25, so the
        // notification moves to 30.
        val progressListener: (Long, Long) -> Unit = { bytesRead, contentLength ->
            val percentage = if (contentLength > 0) (bytesRead * 100 / contentLength).toInt() else 0
            // Only update the notification when the progress grew by more than 5%
            if (percentage > progress + 5) {
                // progress is captured and mutated by the lambda, so it keeps the last reported
                // percentage between calls.
                progress = percentage
                launchUI {
                    builder.setProgress(100, progress, false)
                    notificationManager.notify(notificationId, builder.build())
                }
            }
        }
        // With quizId 0L, quizSubmissionId is used instead, and fileName becomes the PDF name
        // rather than the zip name.
        val file = if (quizId != 0L) {
            OneAPI.service.downloadQuizSubmissions(
                ids = listOf(quizId), zipFileName = fileName, progressListener
            )
        } else {
            OneAPI.service.downloadQuizSubmissionById(quizSubmissionId, pdfName = fileName, progressListener)
        }

        launchUI {
            val uri = if (SdkVersionUtil.isEqualsOrLater(Build.VERSION_CODES.N)) {
                FileProvider.getUriForFile(context, AppSettings.current.getFileProvider(), file)
            } else {
                Uri.fromFile(file)
            }

            val view = Intent(Intent.ACTION_VIEW)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            if (SdkVersionUtil.isEqualsOrLater(Build.VERSION_CODES.N)) {
                // Without these grants, the receiving app could not open the content URI.
                view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            // Media type will be used by apps to match the file to open with.
            if (SdkVersionUtil.isEqualsOrLaterP() && FileUtil.isHeicType(uri)) {
                // heif image type is not officially supported until android P
                view.setDataAndType(uri, "image/*")
            } else {
                view.setDataAndType(uri, FileUtil.getMimeType(uri))
            }

            try {
                // If no app handles the type, the user gets a toast instead. The notification is
                // still completed below.
                context.startActivity(
                    Intent.createChooser(
                        view,
                        context.getString(R.string.open)
                    )
                )
            } catch (e: ActivityNotFoundException) {
                ToastUtil.showLong(R.string.unable_to_open_file_message, fileName)
            }

            // Tapping the finished notification fires the same view intent again.
            val pendingIntent = PendingIntent.getActivity(context, 0, view, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(pendingIntent)
            builder.setContentText(context.getString(R.string.download_complete))
            builder.setProgress(100, 100, false)
            notificationManager.notify(notificationId, builder.build())

            // Asks the media scanner to index the new file.
            context.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)
                )
            )
            ToastUtil.showLong(context.getString(R.string.download_complete))
        }
    } catch (e: NetworkError) {
        launchUI {
            ToastUtil.showLong(R.string.download_fail)
            builder.setContentText(context.getString(R.string.download_fail))
            notificationManager.notify(notificationId, builder.build())
        }
    }
    finally {
        // This runs on success, on NetworkError and on any other exception. The launchUI blocks
        // above may therefore still run after the indicator is hidden.
        fragment.hideWaitIndicator()
    }
}

/**
 * The notification a quiz PDF download shows its progress in, as [QuizPdfProgressListener]
 * updates it.
 */
class DownloadQuizSubmissionsPdf(
    val builder: NotificationCompat.Builder,
    val notificationManager: NotificationManager,
    val notificationId: Int
)
