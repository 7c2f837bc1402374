package com.edmodo.app.page.group.enterprise

import com.edmodo.app.model.Session
import com.edmodo.app.model.network.OneAPI

// Only the current user's membership in this group is needed.
fun EnterpriseGroupDetailActivity.requestMembership() =
        OneAPI.service.getGroupMemberships(
            1,
            Session.getCurrentUserId(),
            groupId.toString(),
            perPage = 1
        )
