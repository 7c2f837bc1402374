package com.edmodo.app.page.stream.composer

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.createPoll
import com.edmodo.library.core.kotlin.withIO

/**
 * Creates a poll and sends the results to the [ComposerFragment.onSendMessageSuccess] callback
 * for UI updates
 *
 * @param senderId: Id of the sender of the poll
 */
suspend fun ComposerFragment.createPoll(senderId: Long?) {
    try {
        // The request runs on the IO dispatcher and the result comes back here, so the callback
        // below runs in the caller's context.
        val message = withIO { OneAPI.getService().createPoll(mPoll, mRecipients, senderId) }
        onSendMessageSuccess(message)
    } catch (error: NetworkError) {
        onSendMessageError(error, R.string.error_create_message)
    }
}
