/*
 * Sends the fragment's current poll to its recipients with an optional sender id on the IO
 * dispatcher, then reports the response or a NetworkError through the fragment's note callbacks.
 */
package com.edmodo.app.page.stream.composer

import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.createPoll
import com.edmodo.library.core.kotlin.withIO

internal suspend fun ComposerFragment.createPollRequest(senderId: Long?) {
    try {
        val response = withIO {
            OneAPI.getService().createPoll(
                mPoll,
                mRecipients,
                senderId
            )
        }
        onSendMessageSuccess(
            response
        )
    } catch (error: NetworkError) {
        // Poll failures reuse the note error handler.
        handleCreateNoteError(error)
    }
}
