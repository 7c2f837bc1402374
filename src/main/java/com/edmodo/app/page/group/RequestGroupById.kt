/*
 * Loads the group for this activity's mGroupId; the call suspends until the API answers.
 */
package com.edmodo.app.page.group

import com.edmodo.app.model.network.OneAPI

internal suspend fun GroupDetailActivity.requestGroupById() =
    OneAPI.service.getGroupById(mGroupId)
