/*
 * A reply is deleted for a BaseRepliesFragment by running deleteReplyById inside withIO and then
 * calling deleteReplySuccess; only a NetworkError is caught and passed to deleteReplyFailed, and
 * any other exception propagates.
 */
package com.edmodo.app.page.stream.detail

import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.network.NetworkError
import com.edmodo.library.core.kotlin.withIO

internal suspend fun BaseRepliesFragment<*, *>.deleteReplyCoroutine(reply: Reply) {
    try {
        withIO {
            deleteReplyById(reply.id)
        }
        deleteReplySuccess(reply)
    } catch (err: NetworkError) {
        deleteReplyFailed(err)
    }
}
