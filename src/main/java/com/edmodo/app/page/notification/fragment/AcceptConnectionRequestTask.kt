/*
 * Accepts a connection request shown in a notification row. The row's adapter status moves to
 * sending before the network call, then to accepted on success or to pending on a network failure.
 */
package com.edmodo.app.page.notification.fragment

import com.edmodo.app.model.datastructure.profile.Connection
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.notification.view.NotificationsAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO

internal suspend fun NotificationsFragment.performAcceptConnectionRequest(position: Int, connection: Connection) {
    adapter.setStatus(position, NotificationsAdapter.STATUS_SENDING_REQUEST)
    try {
        // The update runs on the IO dispatcher, so the row shows its sending state for the whole
        // wait.
        withIO {
            OneAPI.service.updateConnection(connection.id, "active")
        }
        adapter.setStatus(position, NotificationsAdapter.STATUS_ACCEPTED)
    } catch (e: NetworkError) {
        NetworkErrorHandler.showToast(e)
        LogUtil.e(e) { "Unable to accept connection request." }
        adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
    }
}
