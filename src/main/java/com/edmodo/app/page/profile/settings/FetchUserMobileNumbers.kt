/*
 * Suspending call that fetches the user's mobile numbers from the service and returns the result.
 */
package com.edmodo.app.page.profile.settings

import com.edmodo.app.model.network.OneAPI

suspend fun fetchUserMobileNumbers() =
    OneAPI.service.getUserMobileNumbers()
