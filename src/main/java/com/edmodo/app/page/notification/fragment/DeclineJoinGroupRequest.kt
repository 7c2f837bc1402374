/*
 * Declines a user's pending request to join a group. It fetches, off the main thread, the first
 * membership with status "pending_member" for that user and group. It passes that membership,
 * which may be null, together with the row position to declineGroupMembership.
 */
package com.edmodo.app.page.notification.fragment

import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.notification.view.NotificationsAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO

internal suspend fun NotificationsFragment.performDeclineJoinGroupRequest(userId: Long, group: Group, position: Int) {
    try {
        val membership = withIO {
            OneAPI.service
                    .getUserGroupMemberships(userId, group.id, "pending_member")
                    ?.data?.getOrNull(0)
        }
        declineGroupMembership(membership, position)

    } catch (e: NetworkError) {
        NetworkErrorHandler.showToast(e)
        LogUtil.e(e, { "Unable to decline group request." })
        adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
    }
}
