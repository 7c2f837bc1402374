/*
 * Requests the first page of seven group memberships, with no user filter.
 */
package com.edmodo.app.page.group.enterprise

import com.edmodo.app.model.network.OneAPI

fun EnterpriseGroupDetailActivity.requestMembershipList() =
        OneAPI.service.getGroupMemberships(
            1,
            null,
            groupId.toString(),
            perPage = 7
        )
