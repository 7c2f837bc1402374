/*
 * Progress callback for DownloadQuizSubmissionsPdf that turns bytes read into a whole percent and,
 * at each new multiple of ten, refreshes that object's progress notification on the given scope.
 */
package com.edmodo.app.util

import com.edmodo.library.core.kotlin.launchUI

import kotlinx.coroutines.CoroutineScope

import kotlin.jvm.internal.Ref

class QuizPdfProgressListener(private val outer: DownloadQuizSubmissionsPdf,
                              private val scope: CoroutineScope,
                              private val percent: Ref.IntRef) : (Long, Long) -> Unit {

    override operator fun invoke(bytesRead: Long, contentLength: Long) {
        val newPercent = (bytesRead * 100 / contentLength).toInt()

        // Only notify on every 10th percent.
        if ((newPercent != percent.element) && (newPercent % 10 == 0)) {
            // Stored in the shared IntRef so the next call compares against it.
            percent.element = newPercent

            scope.launchUI {
                outer.builder.setProgress(100, percent.element, false)
                outer.notificationManager.notify(outer.notificationId, outer.builder.build())
            }
        }
    }
}
