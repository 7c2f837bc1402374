/*
 * One click event under VALUE.GROUP_PAGE, sent when a member's message button is pressed. All four
 * properties are non-null, so every event carries the group, the member and both roles.
 */
package com.edmodo.app.track

/**
 * Messaging a member from a group's member list, with both sides' roles in the group.
 */
object TrackGroupPage {
    class GroupMemberMessageButtonClick : TrackEvent(VALUE.GROUP_PAGE, "member_message_button", "click") {
        fun send(groupId: Long, memberUserId: Long, memberRole: String, currentUserRole: String) = track {
            putLong("group_id", groupId)
            putLong("member_user_id", memberUserId)
            putString("member_role", memberRole)
            putString("current_user_role", currentUserRole)
        }
    }
}
