package com.edmodo.app.page.group.enterprise

import com.edmodo.app.model.network.OneAPI

/**
 * Fetches the group by the activity's groupId.
 */
fun EnterpriseGroupDetailActivity.requestGroupDef() =
        OneAPI.service.getGroupById(groupId)
