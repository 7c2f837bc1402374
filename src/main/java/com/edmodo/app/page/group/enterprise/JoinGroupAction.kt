/*
 * Joins a group by access code from the detail screen. The membership request runs on the IO
 * dispatcher, and the screen is then updated according to the membership type returned. A pending
 * membership only changes the stored status and sets the activity result. Any other type posts two
 * events, disables the join button and reloads the group and membership.
 */
package com.edmodo.app.page.group.enterprise

import android.content.Intent

import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.withIO

/**
 * Join Group
 */
internal suspend fun EnterpriseGroupDetailActivity.joinGroupAction(accessCode: String) {
    try {
        var joinGroupMembership = withIO { joinGroupMembership(accessCode) }

        // A null membership changes nothing here, and the finally block still hides the wait
        // indicator.
        if (joinGroupMembership != null) {
            // A pending membership updates only this screen and returns the group to the caller
            // with GROUP_JOIN_PENDING.
            if (joinGroupMembership.type == GroupMembership.TYPE_PENDING_MEMBER) {
                enterpriseGroup?.membershipStatus = joinGroupMembership.typeString
                setupWithMemberStatus()

                val data = Intent()
                data.putExtra("enterprise_group", enterpriseGroup)
                setResult(Code.GROUP_JOIN_PENDING, data)
            } else {
                enterpriseGroup?.membershipStatus = joinGroupMembership.typeString
                EventBusUtil.post(SubscribeEvent.ClassesChanged())
                EventBusUtil.post(SubscribeEvent.EnterpriseGroupJoinedChanged(enterpriseGroup))

                //Handle btnJoin
                binding.btnJoin?.isEnabled = false
                this@joinGroupAction.requestGroupAndMemberShip(true)
            }
        }
    } finally {
        // This runs even when the request throws, so the wait indicator is also hidden after a
        // failure.
        hideWaitIndicator()
    }
}
