/*
 * Checks the bare token inside withIO, refreshing it if needed, and returns the handler's result.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.network.base.GoogleHandler
import com.edmodo.library.core.kotlin.withIO

internal suspend fun GoogleDriveLibraryFragment.checkBareToken(): Boolean = withIO {
    GoogleHandler.checkAndRefreshBareToken()
}
