/*
 * Requests the activity group's memberships, passing 1 first, groupId as a string, 7 last and null
 * for every other argument.
 */
package com.edmodo.app.page.group.enterprise

import com.edmodo.app.model.network.OneAPI

internal suspend fun EnterpriseGroupDetailActivity.fetchMembershipList() = OneAPI.service.getGroupMemberships(
        1,
        null,
        groupId.toString(),
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        7
)
