/*
 * Suspending call that sends a profile update with schoolId null and returns the service result.
 */
package com.edmodo.app.page.profile.settings

import com.edmodo.app.model.network.OneAPI

suspend fun cancelRequestJoinSchoolProfile() =
    // reset school id
    OneAPI.service.updateProfileSchool(schoolId = null)
