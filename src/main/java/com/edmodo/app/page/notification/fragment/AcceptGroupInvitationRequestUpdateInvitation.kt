/*
 * Sends an update for a group invite, identified by its id, with the flag set to true, and returns
 * the service's response.
 */
package com.edmodo.app.page.notification.fragment

import com.edmodo.app.model.datastructure.GroupInvite
import com.edmodo.app.model.network.OneAPI

internal suspend fun updateGroupInvitation(groupInvite: GroupInvite) =
    OneAPI.service.updateGroupInvitation(groupInvite.id, true)
