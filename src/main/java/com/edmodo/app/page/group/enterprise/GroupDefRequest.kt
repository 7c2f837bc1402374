package com.edmodo.app.page.group.enterprise

import com.edmodo.app.model.network.OneAPI

/**
 * Loads the group by this activity's groupId.
 */
internal suspend fun EnterpriseGroupDetailActivity.fetchGroupDef() = OneAPI.service.getGroupById(groupId)
