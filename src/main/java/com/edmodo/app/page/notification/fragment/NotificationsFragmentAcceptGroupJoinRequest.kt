/*
 * Accepts a user's request to join a group by fetching that user's memberships in the group with
 * the pending_member type and approving the first one returned.
 */
package com.edmodo.app.page.notification.fragment

import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.notification.view.NotificationsAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO

suspend fun NotificationsFragment.performAcceptGroupJoinRequest(
        userId: Long,
        group: Group,
        position: Int) {

    try {
        // If the response, its data or its first entry is null, nothing is approved and the row's
        // status is left as it was.
        withIO {
            OneAPI
                    .service
                    .getUserGroupMemberships(
                            userId,
                            group.id,
                            "pending_member")
        }
                ?.data
                ?.getOrNull(0)
                ?.also { membership ->
                    approveGroupMembership(membership, position)
                }
    } catch (e: NetworkError) {
        // A network failure is toasted and logged, and the row is reset to pending.
        NetworkErrorHandler.showToast(e)
        LogUtil.e(e) { "Unable to accept group request." }
        adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
    }
}
