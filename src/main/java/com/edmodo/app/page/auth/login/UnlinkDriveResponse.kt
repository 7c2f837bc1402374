/*
 * Unlinks the google account through OneAPI with the session access token, sent empty when null.
 */
package com.edmodo.app.page.auth.login

import com.edmodo.app.model.Session
import com.edmodo.app.model.network.OneAPI

internal class UnlinkDriveResponse {
    suspend operator fun invoke() = OneAPI.service.unlinkAccount(Session.accessToken ?: "", "google")
}
