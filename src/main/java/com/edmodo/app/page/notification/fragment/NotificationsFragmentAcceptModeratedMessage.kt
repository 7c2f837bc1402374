/*
 * Accepts a moderated message from a notification row, which shows a sending state during the
 * request and becomes accepted once the call returns.
 */
package com.edmodo.app.page.notification.fragment

import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.notification.view.NotificationsAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO

suspend fun NotificationsFragment.performAcceptModeratedMessage(position: Int, message: Message) {
    try {
        // The sending status is set before the network call, so the row shows it while the request
        // is in flight.
        adapter.setStatus(position, NotificationsAdapter.STATUS_SENDING_REQUEST)

        withIO {
            OneAPI
                    .service
                    .acceptModeratedMessage(message.id)
        }

        adapter.setStatus(position, NotificationsAdapter.STATUS_ACCEPTED)
    } catch (e: NetworkError) {
        // On a network failure the row falls back to pending.
        NetworkErrorHandler.showToast(e)
        LogUtil.e { "Unable to accept moderated message request." }
        adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
    }
}
