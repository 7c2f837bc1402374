/*
 * Suspending call that fetches the user's school info from the service and returns the result.
 */
package com.edmodo.app.page.profile.settings

import com.edmodo.app.model.network.OneAPI

suspend fun cancelRequestJoinSchoolInfo() =
    OneAPI.service.getUserSchoolInfo()
