/*
 * Binds one group membership into a user row, using the viewer's role to decide how the member is
 * labeled and whether a message action appears. The role comes from the membership's type strings.
 * The message button shows only for another user when permissions allow. Tapping it logs a
 * tracking event and opens a chat with that member.
 */
package com.edmodo.app.page.group.view

import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.chat.ComposeChatRoomActivity
import com.edmodo.app.page.group.permission.GroupUserPermissionManager
import com.edmodo.app.page.group.role.Role
import com.edmodo.app.page.profile.view.UserViewHolder
import com.edmodo.app.track.TrackGroupPage
import com.edmodo.app.util.ActivityUtil

class GroupMembershipViewHolder(view: View, listener: GroupMembershipViewHolderListener?) : UserViewHolder(view) {

    companion object {
        @JvmField
        val LAYOUT_ID = R.layout.user_item
    }

    interface GroupMembershipViewHolderListener {
        fun onGroupMemberClick(groupMembership: GroupMembership?)
    }

    private var mGroupMembership: GroupMembership? = null

    init {
        // The listener reads mGroupMembership when tapped, so it reports the most recently bound
        // membership.
        view.setOnClickListener { listener?.onGroupMemberClick(mGroupMembership) }
    }

    fun initGroupMembership(groupMembership: GroupMembership?,
                            currentGroupRole: Role?,
                            currentGroupMembership: GroupMembership?,
                            isEnterpriseGroup: Boolean) {
        // The field is stored before the user check, so a membership without a user returns early
        // yet is still reported on click.
        mGroupMembership = groupMembership
        val user: User = groupMembership?.user ?: return

        val memberRole = GroupUserPermissionManager.parseRole(groupMembership.userTypeString, groupMembership.typeString)

        // Requires the viewer's membership to have a user and a group, the member to be someone
        // else, and the role rule to allow it. For example, the viewer's own row has matching ids
        // and shows no button.
        val showMessage = currentGroupMembership?.user != null && currentGroupMembership.group != null &&
                currentGroupMembership.user.id != groupMembership?.user?.id && GroupUserPermissionManager.shouldShowMessage(currentGroupRole, memberRole)

        // Enterprise groups use their own naming rule for the member label.
        val memberNameInList = if (isEnterpriseGroup) GroupUserPermissionManager.getEnterpriseMemberNameInList(currentGroupRole, memberRole)
            else GroupUserPermissionManager.getMemberNameInList(currentGroupRole, memberRole)

        initUser(user, memberNameInList, GroupUserPermissionManager.shouldShowMemberUsernameInList(memberRole), false, false, showMessage, View.OnClickListener {
            // If no activity can be found from the view's context, the tap does nothing.
            val activity = ActivityUtil.getActivity(itemView.context)
            if (activity != null) {
                // Tracking happens only when the membership has a group, while the chat opens
                // either way.
                if (groupMembership?.group != null) {
                    TrackGroupPage.GroupMemberMessageButtonClick().send(groupMembership.group.id, groupMembership.user.id, getTrackRoleName(memberRole), getTrackRoleName(currentGroupRole))
                }
                ActivityUtil.startActivity(activity, ComposeChatRoomActivity.createIntent(listOf(groupMembership.user)))
            }
        })
    }

    private fun getTrackRoleName(role: Role?): String {
        // Checks run in order, so if a role passes more than one, the earliest label wins. A null
        // or unmatched role gives an empty string.
        return if (GroupUserPermissionManager.isOwner(role)) {
            "owner"
        } else if (GroupUserPermissionManager.isCoTeacher(role)) {
            "co_teacher"
        } else if (GroupUserPermissionManager.isTeacher(role)) {
            "teacher"
        } else if (GroupUserPermissionManager.isStudent(role)) {
            "student"
        } else {
            ""
        }
    }
}
