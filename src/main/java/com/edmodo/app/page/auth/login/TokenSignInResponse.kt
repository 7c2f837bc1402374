/*
 * Sends the google auth code and id token to OneAPI's checkTokenSignIn when invoked.
 */
package com.edmodo.app.page.auth.login

import com.edmodo.app.model.network.OneAPI

internal class TokenSignInResponse(
    private val authCode: String,
    private val idToken: String
) {
    suspend operator fun invoke() = OneAPI.service.checkTokenSignIn("google", authCode, idToken)
}
