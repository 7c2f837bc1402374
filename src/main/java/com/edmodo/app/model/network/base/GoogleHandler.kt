/*
 * Supplies the inherited server handler with Google's API host and the Google token that sign-in
 * stored in preferences. Both getters read afresh on every access, so a new sign-in counts at
 * once.
 */
package com.edmodo.app.model.network.base

import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey

/**
 * Handler of Google's REST API: the signed-in user's Google access token, kept in preferences by
 * the Google sign-in. The token can't be renewed here; a missing or expired one means the user
 * has to sign in with Google again.
 */
object GoogleHandler : DefaultServerHandler() {
    override val baseUrl: String
        get() = AppSettings.current.googleApiPath

    override val bareToken: String?
        get() = SharedPref[SharedPrefKey.GOOGLE_ACCESS_TOKEN]

    /**
     * The property's JVM getter already takes the name getBareToken, so this method needs another
     * one. It also serves as the default argument of GoogleDriveService.getGoogleDriveScopes.
     */
    @JvmName("bareTokenValue")
    fun getBareToken(): String? = bareToken

    /**
     * True while a token is stored and not known to be expired (an unknown expiry counts as
     * valid).
     */
    override fun checkAndRefreshBareToken(): Boolean {
        // Only reads and checks; no token is renewed here, whatever the method's name says.
        return isUsable(bareToken, SharedPref[SharedPrefKey.GOOGLE_ACCESS_TOKEN_EXPIRES_AT])
    }

    fun checkToken(): Boolean = checkAndRefreshBareToken()
}
