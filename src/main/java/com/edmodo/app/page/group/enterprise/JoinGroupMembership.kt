package com.edmodo.app.page.group.enterprise

import com.edmodo.app.model.network.OneAPI

/**
 * Suspends on the network call; callers must run it off the main thread.
 */
internal suspend fun joinGroupMembership(accessCode: String) = OneAPI.service.joinGroupByCode(accessCode)
