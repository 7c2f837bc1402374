/*
 * Approves a group membership by changing its type to read_write_member through the OneAPI
 * service.
 */
package com.edmodo.app.page.notification.fragment

import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.network.OneAPI

suspend fun approveGroupMembership(membership: GroupMembership) = OneAPI
        .service
        .updateGroupMembershipType(
                membership.id,
                "read_write_member")
