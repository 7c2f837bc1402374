/*
 * Suspending call that fetches the current user from the service and returns the result.
 */
package com.edmodo.app.page.profile.settings

import com.edmodo.app.model.network.OneAPI

suspend fun fetchCurrentUserMe() =
    OneAPI.service.getMe()
