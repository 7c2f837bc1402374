/*
 * Sends the composer's poll and recipients through createPollCopyOnGroups on an IO context, then
 * passes the returned messages or a network error to the fragment's callbacks.
 */
package com.edmodo.app.page.stream.composer

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.createPollCopyOnGroups
import com.edmodo.library.core.kotlin.withIO

suspend fun ComposerFragment.createPollIndividualRequest() {
    try {
        showWaitIndicator(true)
        val messages = withIO {
            createPollCopyOnGroups(OneAPI.getService(), mPoll, mRecipients)
        }
        onSendMessageSuccess(messages)
    } catch (error: NetworkError) {
        // Only NetworkError is caught here; any other exception from the request propagates to the
        // caller.
        onSendMessageError(error, R.string.error_create_message)
    }
}
