/*
 * Looks up the environment for the given email through OneAPI, as a callable suspend object.
 */
package com.edmodo.app.page.auth.login

import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.getEnvViaIdentity

internal class EnvResultFetch(private val email: String) {
    suspend operator fun invoke() = OneAPI.service.getEnvViaIdentity(email)
}
