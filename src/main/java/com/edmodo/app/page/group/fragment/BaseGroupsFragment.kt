package com.edmodo.app.page.group.fragment

import android.text.Editable
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.setResult
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.group.obtainMainType
import com.edmodo.app.track.TrackMixPanel
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO
import kotlin.jvm.internal.Ref

/**
 * Joins a group by its code; a pending membership (type 4) shows a dialog instead of the success toast.
 */
internal suspend fun BaseGroupsFragment.joinGroupSuspended(groupCode: String) {
    try {
        val membership = withIO { OneAPI.getService().joinGroupByCode(groupCode) }
        // A null membership shows neither the dialog nor the toast.
        if (membership != null && membership.type == 4) {
            runOnActivity { activity ->
                AlertDialogFactory.showJoinGroupPendingDialog(activity, membership.group)
            }
        } else if (membership != null) {
            ToastUtil.showShort(R.string.successfully_joined_x_group, membership.groupName)
            onCreateOrJoinClassSuccessfully(membership.classId, membership.obtainMainType())
        }
        // Runs after a null membership and after the pending dialog too, so any join call that
        // returns without a NetworkError counts as a success here.
        TrackMixPanel.GroupJoinedEnterCodeSuccess().send()
    } catch (e: NetworkError) {
        onJoinGroupError(e)
    }
}

/**
 * Unarchives the group and refreshes the list.
 */
internal suspend fun BaseGroupsFragment.unarchiveGroupSuspended(groupId: Long) {
    try {
        val group = withIO { OneAPI.getService().updateGroupStatus(groupId, false) }
        // The result is set before the toast and refresh, so it is delivered even if the refresh
        // later fails.
        setResult(506, null)
        ToastUtil.showShort(R.string.unarchive_group_success, group?.name)
        refreshData()
        EventBusUtil.post(
            SubscribeEvent.ClassesChanged()
        )
    } catch (e: NetworkError) {
        // A 403 gets the permission message; every other network error goes to the shared toast
        // handler.
        if (e.statusCode == 403) {
            ToastUtil.showShort(R.string.access_permission)
        } else {
            NetworkErrorHandler.showToast(e)
        }
        LogUtil.e { "Error unarchiving group." }
    }
}

/**
 * Moves the current user's membership of the group to ranking 1, then refreshes the list.
 */
internal suspend fun BaseGroupsFragment.updateCreateClassRankingSuspended(groupId: Long) {
    try {
        withIO {
            val membership = OneAPI.getService().getUserGroupMemberships(
                Session.getCurrentUserId(),
                groupId
            )
                ?.data
                ?.getOrNull(0)
            // With no memberships returned, no ranking update is sent and no error is raised.
            membership?.let {
                OneAPI.getService().updateGroupMembershipRanking(
                    it.id,
                    1,
                    true
                )
            }
        }
    } catch (e: NetworkError) {
        LogUtil.d { "update ranking fail" }
    } finally {
        // The list refreshes whether the ranking update succeeded, failed, or found no membership.
        refreshData()
    }
}

/**
 * The flag is a Ref so the owner of the text field can read or reset it.
 */
internal class GroupCodeTextWatcher(
    private val isGroupCodeEdited: Ref.BooleanRef
) : TextWatcherAdapter {
    override fun afterTextChanged(s: Editable?) {
        // Sends the edit event at most once per flag: the first non-empty text sets the shared
        // flag, and later edits or clearing and retyping send nothing until the owner resets it.
        if (s != null && !isGroupCodeEdited.element && s.isNotEmpty()) {
            isGroupCodeEdited.element = true
            TrackMixPanel.GroupJoinedEnterCodeEdit().send()
        }
    }
}
