/*
 * Sends the edited body of an Activity Studio item to the server and stores the returned
 * ActivityStudio as the edited message's content. It then reports that message, converted to a
 * note message, through the success handler.
 */
package com.edmodo.app.page.stream.composer

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.ActivityStudio
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.EdmodoLibraryItemUtil
import com.edmodo.library.core.kotlin.withIO

internal suspend fun ComposerFragment.updateActivityStudioRequest(id: Long) {
    try {
        val activityStudio: ActivityStudio = withIO { OneAPI.service.updateActivityStudio(id, mMessageBodyText) }
        val messageToEdit = mComposerData.messageToEdit
        // With no message being edited, nothing is assigned.
        messageToEdit?.content = activityStudio
        onSendMessageSuccess(EdmodoLibraryItemUtil.changeActivityStudioMessage2NoteMessage(messageToEdit))
    } catch (e: NetworkError) {
        // Every NetworkError, including a forbidden one, gets the same updating-message text.
        onSendMessageError(e, R.string.error_updating_message)
    }
}
