/*
 * Deletes a moderated message by its id on the IO context; errors are not caught here and
 * propagate to the caller.
 */
package com.edmodo.app.page.notification.fragment

import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.withIO

internal suspend fun NotificationsFragment.deleteModeratedMessage(message: Message) {
    withIO { OneAPI.service.deleteMessageById(message.id) }
}
