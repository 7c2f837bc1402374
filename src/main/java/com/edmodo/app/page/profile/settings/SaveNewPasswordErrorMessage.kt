/*
 * Callable object whose invoke returns one fixed error text about a password update.
 */
package com.edmodo.app.page.profile.settings

object SaveNewPasswordErrorMessage : () -> String {
    override fun invoke(): String {
        return "Unable to update the password."
    }
}
