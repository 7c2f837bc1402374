/*
 * Accepts a group invitation from a notification row in three steps, each run inside withIO: find
 * the invite, update it, then look up the resulting membership. The row's adapter status becomes
 * accepted only when that lookup reports a group member; every other outcome sets it back to
 * pending. Two nested try blocks split the failures: a NetworkError from the update or membership
 * steps is toasted, logged and resets the row, while one from the invite lookup is only toasted
 * and resets the row.
 */
package com.edmodo.app.page.notification.fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.GroupInvitation
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.page.notification.view.NotificationsAdapter
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO

suspend fun NotificationsFragment.performAcceptGroupInvitationRequest(group: Group, position: Int) {
    try {
        val invite = withIO { findGroupInvite(group) }

        // With no invite there is nothing to update, so the row returns to pending with a generic
        // error toast.
        if (invite == null) {
            adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
            ToastUtil.showShort(R.string.error_general)
            return
        }

        try {
            val invitation = withIO { updateGroupInvitation(invite) }

            if (invitation == null) {
                adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
                return
            }

            // The membership query uses a GroupInvitation built from the updated invitation's id,
            // the group id and the current user's id.
            val membership = withIO { findGroupMembership(GroupInvitation(invitation.id, group.id, Session.getCurrentUserId())) }
            if (membership != null && membership.isGroupMember) {
                adapter.setStatus(position, NotificationsAdapter.STATUS_ACCEPTED)
                ToastUtil.showShort(R.string.you_are_now_part_of_x, group.name.orEmpty())
            } else {
                adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
            }

            // Navigation runs whenever a membership came back, including one whose isGroupMember
            // is false.
            if (membership != null) {
                runOnActivity(AcceptGroupInvitationRequestNavigate(this, group, membership))
            }

            refreshData()
        } catch (e: NetworkError) {
            NetworkErrorHandler.showToast(e)
            LogUtil.e(e, AcceptGroupInvitationRequestErrorMessage)
            adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
        }
    } catch (e: NetworkError) {
        NetworkErrorHandler.showToast(e)
        adapter.setStatus(position, NotificationsAdapter.STATUS_PENDING)
    }
}
