/*
 * Calls OneAPI's getSsoUserExists for the google provider when invoked from a coroutine.
 */
package com.edmodo.app.page.auth.login

import com.edmodo.app.model.network.OneAPI

internal class SignOnCheck {
    suspend operator fun invoke() = OneAPI.service.getSsoUserExists("google")
}
