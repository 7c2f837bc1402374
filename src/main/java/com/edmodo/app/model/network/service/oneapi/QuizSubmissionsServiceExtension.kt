/*
 * Picks the target file for a download and runs the service's zip or PDF download into it, turning
 * a (received, total) lambda into an OnProgressListener. Each function returns the File once the
 * download call has returned.
 */
package com.edmodo.app.model.network.service.oneapi

import android.os.Environment
import com.edmodo.app.Edmodo
import com.edmodo.network.OnProgressListener
import java.io.File

/**
 * [name] in the app's download folder.
 */
private fun downloadFile(name: String): File {
    val context = Edmodo.getInstance()
    // getExternalFilesDir gives null when shared storage is unavailable, so the app's internal
    // files directory is used instead.
    return File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir, name)
}

/**
 * Downloads the submissions of the quizzes [ids] as the zip [zipFileName]; [listener] is told
 * of the bytes received of the total.
 */
fun QuizSubmissionsService.downloadQuizSubmissions(
    ids: List<Long>,
    zipFileName: String,
    listener: (Long, Long) -> Unit
): File = downloadFile(zipFileName).also {
    // joinToString(",") builds the comma list the zip call takes, so listOf(3, 5) becomes "3,5".
    getQuizSubmissionsZip(ids.joinToString(","), it, OnProgressListener(listener))
}

/**
 * Downloads one submission as the PDF [pdfName].
 */
fun QuizSubmissionsService.downloadQuizSubmissionById(
    id: Long,
    pdfName: String,
    listener: (Long, Long) -> Unit
): File = downloadFile(pdfName).also {
    getQuizSubmissionPdf(id, it, OnProgressListener(listener))
}
