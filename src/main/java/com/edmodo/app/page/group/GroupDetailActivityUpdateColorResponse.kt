/*
 * Sends the new color for a membership to the API and returns the membership the server sends
 * back.
 */
package com.edmodo.app.page.group

import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.network.OneAPI

suspend fun updateGroupMembershipColorResponse(
    groupMembershipId: Long,
    colorName: String
): GroupMembership =
    OneAPI.service.updateGroupMembershipColor(groupMembershipId, colorName)
