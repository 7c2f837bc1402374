/*
 * Suspends on the shared network service to set a group membership's color, given by name.
 */
package com.edmodo.app.page.group.enterprise

import com.edmodo.app.model.network.OneAPI

suspend fun updateGroupColorMembership(id: Long, colorName: String) = OneAPI.getService().updateGroupMembershipColor(id, colorName)
