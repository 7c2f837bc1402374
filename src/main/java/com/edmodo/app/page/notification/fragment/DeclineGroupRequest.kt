/*
 * Declines a group invitation from a notifications row. It first looks up the current user's first
 * invite for the group off the main thread. It then deletes that invite by id inside a block
 * started through the fragment's launchUI. On success the row is marked STATUS_IGNORED and the
 * list is refreshed. If no invite is found, or a NetworkError occurs, the row goes back to
 * STATUS_PENDING.
 */
package com.edmodo.app.page.notification.fragment

import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.notification.view.NotificationsAdapter
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

internal suspend fun NotificationsFragment.performDeclineGroupRequest(group: Group, position: Int) {
    try {
        val inviteId = withIO {
            val invite =
                    OneAPI        .service
                            .getGroupInvites(Session.getCurrentUserId(), group.id)
                            ?.data?.getOrNull(0)

            invite?.id
        }

        // If the invite data is null or empty, inviteId is null, so a general error toast is shown
        // and nothing is deleted.
        if (inviteId == null ) {
            ToastUtil.showShort(com.edmodo.androidlibrary.R.string.error_general)
            adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
            return
        }

        // The delete runs in its own launched block with its own catch, so its errors are handled
        // there rather than by the outer catch.
        FragmentExtension.getFragment(this).launchUI {
            try {
                withIO { OneAPI.service.deleteGroupInvitationById(inviteId) }
                adapter.setStatus(position, NotificationsAdapter.STATUS_IGNORED)
                refreshData()
            } catch (e: NetworkError) {
                NetworkErrorHandler.showToast(e)
                LogUtil.e(e, { "Unable to decline group request." })
                adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
            }
        }

    } catch (e: NetworkError) {
        NetworkErrorHandler.showToast(e)
        LogUtil.e(e, { "Unable to decline group request." })
        adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
    }
}
