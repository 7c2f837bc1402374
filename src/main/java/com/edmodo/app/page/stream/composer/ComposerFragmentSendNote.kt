/*
 * Sends one note built from the fragment's recipients, body text and public flag, and routes the
 * created message or the NetworkError back to the fragment.
 */
package com.edmodo.app.page.stream.composer

import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.createNote
import com.edmodo.library.core.kotlin.withIO

internal suspend fun ComposerFragment.createNoteRequest(fullAttachmentList: List<*>?, senderId: Long?) {
    try {
        // The request runs on the IO dispatcher, and the coroutine resumes here before any
        // fragment callback.
        val message = withIO {
            OneAPI.getService().createNote(
                mRecipients,
                mMessageBodyText,
                fullAttachmentList,
                senderId,
                mIsPublic
            )
        }
        onSendMessageSuccess(message)

    } catch (error: NetworkError) {
        handleCreateNoteError(error)
    }
}
