package com.edmodo.app.page.group.enterprise

import com.edmodo.app.model.network.OneAPI

/**
 * Loads the institution group [groupId] with the current user's membership of it and the group.
 */
fun requestEnterpriseGroupMembership(groupId: Long) = OneAPI.service.getEnterpriseGroup(groupId)
