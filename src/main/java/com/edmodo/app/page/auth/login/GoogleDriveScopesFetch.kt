/*
 * Fetches the Google Drive scopes from GoogleAPI when invoked from a coroutine.
 */
package com.edmodo.app.page.auth.login

import com.edmodo.app.model.network.GoogleAPI

internal class GoogleDriveScopesFetch {
    suspend operator fun invoke() = GoogleAPI.service.getGoogleDriveScopes()
}
