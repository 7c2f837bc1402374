/*
 * Posts a reply with the fragment's attachments inside withIO. It then either shows an
 * awaiting-approval dialog or adds the reply to the list and raises the message's count. A
 * NetworkError from the call or the follow-up goes to onCreateReplyFailure.
 */
package com.edmodo.app.page.stream.detail

import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.params.AttachmentParams
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.library.core.kotlin.withIO

suspend fun MessageDetailFragment.sendReplyRequest(replyText: String) {
    try {
        val reply = withIO {
            OneAPI.service.createReply(
                    mMessageId,
                    null,
                    replyText,
                    AttachmentParams.create(attachments)
            )
        }

        try {
            // A moderated reply is neither listed nor counted. The dialog appears only while the
            // fragment is still added, since the request may finish after it leaves.
            if (reply?.isModerated == true) {
                if (isAdded) {
                    AlertDialogFactory.showReplyAwaitingApprovalDialog(activity)
                }
            } else {
                mAdapter.add(reply)
                // The count rises before setMessage, so the header shows 4 after 3.
                mMessage?.let { it.numReplies += 1 }
                mAdapter.setMessage(mMessage)
                setUpdatedMessageResult()
            }
            // Success is reported for moderated and listed replies alike, but never for a null
            // reply.
            if (reply != null) {
                onCreateReplySuccess(reply)
            }
        } catch (exception: NetworkError) {
            onCreateReplyFailure(exception)
        }
    } catch (exception: NetworkError) {
        onCreateReplyFailure(exception)
    }
}
