/*
 * Invoking suspends while GoogleHandler checks and refreshes the bare token.
 */
package com.edmodo.app.page.auth.login

import com.edmodo.app.model.network.base.GoogleHandler

internal class HasTokenCheck {
    suspend operator fun invoke() = GoogleHandler.checkAndRefreshBareToken()
}
