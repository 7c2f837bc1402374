/*
 * Requests the group's pending memberships by groupId, passing two fixed arguments of 1.
 */
package com.edmodo.app.page.group.enterprise

import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.getPendingMemberships

fun EnterpriseGroupDetailActivity.requestPendingMembershipList() =
        OneAPI.service.getPendingMemberships(
            groupId,
            1,
            1
        )
