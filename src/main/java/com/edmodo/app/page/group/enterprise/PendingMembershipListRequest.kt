/*
 * Requests pending memberships of the activity's group through a service extension, passing
 * groupId and two arguments of 1.
 */
package com.edmodo.app.page.group.enterprise

import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.getPendingMemberships

internal suspend fun EnterpriseGroupDetailActivity.fetchPendingMembershipList() = OneAPI.service.getPendingMemberships(
        groupId,
        1,
        1
)
