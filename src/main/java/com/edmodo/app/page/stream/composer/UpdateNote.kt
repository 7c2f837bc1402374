/*
 * Saves changes to an existing message by sending the current body and the full attachment list in
 * one update request. It then passes the returned Message or the network error to the fragment's
 * handlers.
 */
package com.edmodo.app.page.stream.composer

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.params.AttachmentParams
import com.edmodo.library.core.kotlin.withIO

internal suspend fun ComposerFragment.updateNoteRequest(fullAttachmentList: List<Attachable>) {
    try {
        val message: Message = withIO {
            // If no message is being edited, the id falls back to 0. A Zoom recording edit sends a
            // null type instead of "note".
            OneAPI.service.updateMessage(
                mComposerData.messageToEdit?.id ?: 0L,
                if (isZoomRecordingFile()) null else "note",
                mMessageBodyText,
                AttachmentParams.create(fullAttachmentList)
            )
        }
        onSendMessageSuccess(message)
    } catch (e: NetworkError) {
        onSendMessageError(e, R.string.error_updating_message)
    }
}
