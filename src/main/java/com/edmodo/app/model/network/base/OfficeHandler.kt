/*
 * Supplies the inherited handler with the Graph host from the current settings and the stored
 * Office token, both read on each access.
 */
package com.edmodo.app.model.network.base

import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey

/**
 * Handler of Microsoft Graph (OneDrive): the user's Office 365 access token, kept in preferences
 * by the Office sign-in.
 */
object OfficeHandler : DefaultServerHandler() {
    override val baseUrl: String
        get() = AppSettings.current.officeApiPath

    override val bareToken: String?
        get() = SharedPref[SharedPrefKey.OFFICE_ACCESS_TOKEN]

    override fun checkAndRefreshBareToken(): Boolean {
        // Like the Google check, this only reads the stored token and expiry and renews nothing.
        return isUsable(bareToken, SharedPref[SharedPrefKey.OFFICE_ACCESS_TOKEN_EXPIRES_AT])
    }
}
