/*
 * Packages navigation to a group's detail screen as a function object. The group and membership
 * are captured at construction, and the activity is supplied only when it is invoked.
 */
package com.edmodo.app.page.notification.fragment

import androidx.fragment.app.FragmentActivity

import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.page.group.dispatchGroupClassDetailIntent
import com.edmodo.app.page.group.obtainMainType
import com.edmodo.app.util.ActivityUtil

internal class AcceptGroupInvitationRequestNavigate(
    private val fragment: NotificationsFragment,
    private val group: Group,
    private val membership: GroupMembership
) : (FragmentActivity) -> Unit {
    override fun invoke(activity: FragmentActivity) {
        // The intent is built from the activity, a type obtained from the membership, the group id
        // and the membership itself.
        ActivityUtil.startActivity(activity, dispatchGroupClassDetailIntent(
            activity,
            obtainMainType(membership),
            group.id,
            membership
        ))
    }
}
