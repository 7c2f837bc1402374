/*
 * Suspending call that fetches the current user's school info and returns the service result.
 */
package com.edmodo.app.page.profile.settings

import com.edmodo.app.model.network.OneAPI

suspend fun fetchCurrentUserSchoolInfo() =
    OneAPI.service.getUserSchoolInfo()
