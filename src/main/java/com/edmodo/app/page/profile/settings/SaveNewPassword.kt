/*
 * Suspending call that asks the service to change the password, returning its result.
 */
package com.edmodo.app.page.profile.settings

import com.edmodo.app.model.network.OneAPI

suspend fun saveNewPassword(password: String?, newPassword: String) = run {
    // Empty and null both become null.
    val currentPassword = if (password.isNullOrEmpty()) null else password
    OneAPI.service.changePassword(currentPassword = currentPassword, newPassword = newPassword)
}
