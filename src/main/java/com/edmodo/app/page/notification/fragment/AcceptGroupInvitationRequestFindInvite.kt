/*
 * Fetches the current user's invites for a group and returns the first one.
 */
package com.edmodo.app.page.notification.fragment

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.GroupInvite
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.OneAPI

internal suspend fun findGroupInvite(group: Group): GroupInvite? {
    val response = OneAPI.service.getGroupInvites(Session.currentUserId, group.id)
    // The result is null when the response is null, its data is null, or the list is empty.
    return response?.data?.firstOrNull()
}
