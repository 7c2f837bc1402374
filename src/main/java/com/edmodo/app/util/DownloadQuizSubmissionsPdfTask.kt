package com.edmodo.app.util

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope

/**
 * The background work of downloading quiz submissions as a PDF, as a coroutine task: see
 * [downloadQuizSubmissionsPdf].
 */
fun DownloadQuizSubmissionsPdfTask(
    builder: NotificationCompat.Builder,
    notificationManager: NotificationManager,
    notificationId: Int,
    quizId: Long,
    fileName: String,
    quizSubmissionId: Long,
    context: Context,
    fragment: Fragment
): suspend CoroutineScope.() -> Unit = {
    downloadQuizSubmissionsPdf(builder, notificationManager, notificationId, quizId, fileName, quizSubmissionId, context, fragment)
}
