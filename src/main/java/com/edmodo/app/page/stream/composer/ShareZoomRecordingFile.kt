/*
 * Shares a Zoom recording file with the composer's current recipients and message body inside
 * withIO. It shows the wait indicator first, then passes the returned Message to the success
 * handler or the network error to the error handler.
 */
package com.edmodo.app.page.stream.composer

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.datastructure.ZoomRecordingFile
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.params.RecipientParams
import com.edmodo.library.core.kotlin.withIO
import java.net.HttpURLConnection

internal suspend fun ComposerFragment.shareZoomRecordingRequest(zoomRecordingFile: ZoomRecordingFile, edmodoLibraryItem: EdmodoLibraryItem) {
    showWaitIndicator(true)
    // Only NetworkError is caught, so any other exception reaches the calling coroutine.
    try {
        val message: Message = withIO {
            OneAPI.service.shareZoomRecordingFile(
                zoomRecordingFile.id,
                edmodoLibraryItem.id,
                RecipientParams.create(mRecipients),
                mMessageBodyText
            )
        }
        onSendMessageSuccess(message)
    } catch (e: NetworkError) {
        // A 403 Forbidden status gets the permission message, and every other status falls back to
        // the generic create-message text.
        if (e.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            // User not allowed to post the Message
            onSendMessageError(e, R.string.error_post_permission)
        } else {
            onSendMessageError(e, R.string.error_create_message)
        }
    }
}
