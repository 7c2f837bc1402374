/*
 * Resolves a membership for a group invitation from two lookups that each ask for a single result.
 * Regular memberships are tried first, then pending ones.
 */
package com.edmodo.app.page.notification.fragment

import com.edmodo.app.model.datastructure.groups.GroupInvitation
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.getPendingMemberships

// Falls back to the pending memberships when no membership is found.
internal suspend fun findGroupMembership(groupInvitation: GroupInvitation): GroupMembership? {
    // A NetworkError here becomes null, so the elvis operator moves on to the pending query, just
    // as a null or empty result does.
    return try {
        OneAPI.service.getGroupMemberships(
            1,
            groupInvitation.userId,
            groupInvitation.groupId.toString(),
            count = 1
        )?.data?.firstOrNull()
    } catch (e: NetworkError) {
        null
    } ?: try {
        OneAPI.service.getPendingMemberships(
            groupInvitation.groupId,
            groupInvitation.userId,
            1,
            1
        )?.data?.firstOrNull()
    } catch (e: NetworkError) {
        // The result is null only when both lookups fail or find nothing.
        null
    }
}
