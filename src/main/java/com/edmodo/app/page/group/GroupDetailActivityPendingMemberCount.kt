/*
 * Asks the group-memberships endpoint about this activity's group, passing its id as text and
 * filtering by the "pending_member" string.
 */
package com.edmodo.app.page.group

import com.edmodo.app.model.network.OneAPI

suspend fun GroupDetailActivity.fetchPendingMemberCount() =
    OneAPI.service.getGroupMemberships(
        1,
        null,
        mGroupId.toString(),
        null,
        null,
        "pending_member",
        null,
        null,
        null,
        null,
        null,
        null,
        1
    )
