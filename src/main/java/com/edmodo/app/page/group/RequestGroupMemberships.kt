/*
 * Loads the group memberships of the current session user (Session.currentUserId) for this
 * activity's mGroupId.
 */
package com.edmodo.app.page.group

import com.edmodo.app.model.Session
import com.edmodo.app.model.network.OneAPI

internal suspend fun GroupDetailActivity.requestGroupMemberships() =
    OneAPI.service.getUserGroupMemberships(Session.currentUserId, mGroupId)
