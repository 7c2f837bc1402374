package com.edmodo.app.page.group.enterprise

import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.withIO

/**
 * Suspends on the network call; callers must run it off the main thread.
 */
internal suspend fun joinGroupMembership(accessCode: String) = OneAPI.service.joinGroupByCode(accessCode)

/**
 * Joins the institution's group of [accessCode] off the main thread.
 */
internal suspend fun requestJoinCodeGroup(accessCode: String) =
        withIO { OneAPI.service.joinEnterpriseGroupByCode(accessCode) }
