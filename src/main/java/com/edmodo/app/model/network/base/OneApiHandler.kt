/*
 * Supplies the main server's base URL and the session access token to a DefaultServerHandler,
 * renews an expired token before requests, and turns off logging for action tracking calls.
 */
package com.edmodo.app.model.network.base

import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.OneAPI
import okhttp3.Request

object OneApiHandler : DefaultServerHandler() {
    override val baseUrl: String?
        get() = AppSettings.current.serverPath

    override val bareToken: String?
        get() = Session.getAccessToken()

    override fun checkAndRefreshBareToken(): Boolean {
        if (Session.isAccessTokenExpired &&
            Session.hasRefreshToken()
        ) {
            // The expiry is checked again inside the lock because another thread may have renewed
            // the token while this one waited.
            synchronized(this) {
                if (Session.isAccessTokenExpired &&
                    Session.hasRefreshToken()
                ) {
                    OneAPI.service.renewOneApiToken()
                }
            }
        }
        return !Session.isAccessTokenExpired
    }

    override fun disableLog(request: Request): Boolean {
        return request.url.encodedPath == "/action_trackings"
    }
}
