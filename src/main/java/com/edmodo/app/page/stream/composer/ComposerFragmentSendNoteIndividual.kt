/*
 * Sends a note through the copy-on-groups call, which takes the same recipients, body,
 * attachments, sender and public flag as a single note but returns a list of messages.
 */
package com.edmodo.app.page.stream.composer

import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.createNoteCopyOnGroups
import com.edmodo.library.core.kotlin.withIO

internal suspend fun ComposerFragment.createNoteIndividualRequest(
    fullAttachmentList: List<*>?,
    senderId: Long?
) {
    try {
        val messageList: List<Message?> = withIO {
            OneAPI.getService().createNoteCopyOnGroups(
                mRecipients,
                mMessageBodyText,
                fullAttachmentList,
                senderId,
                mIsPublic
            )
        }
        // The list goes to onSendMessageSuccess unfiltered, so null entries reach the fragment.
        onSendMessageSuccess(messageList)
    } catch (error: NetworkError) {
        // Failures share the single-note error handler.
        handleCreateNoteError(error)
    }
}
