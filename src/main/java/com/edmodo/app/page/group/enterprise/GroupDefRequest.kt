/*
 * Both extensions request the activity's group by groupId; only fetchGroupDef is declared suspend.
 */
package com.edmodo.app.page.group.enterprise

import com.edmodo.app.model.network.OneAPI

internal suspend fun EnterpriseGroupDetailActivity.fetchGroupDef() = OneAPI.service.getGroupById(groupId)

fun EnterpriseGroupDetailActivity.requestGroupDef() =
        OneAPI.service.getGroupById(groupId)
