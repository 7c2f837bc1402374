package com.edmodo.app.page.stream.composer

import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.model.datastructure.SchoolAdministrator
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.network.NetworkError
import com.edmodo.library.core.kotlin.withIO

/**
 * Fetches the school administrator and initializes posting as admin.
 */
internal suspend fun ComposerFragment.fetchAdminGroup(recipient: BaseRecipient) {

    try {
        // The lookup runs on the IO dispatcher; a null administrator falls through to a user id of
        // 0.
        val admin: SchoolAdministrator? = withIO { schoolAdministratorResponse(recipient) }
        val userId = admin?.userId ?: 0L

        initializePostAsAdmin(userId, 5)
    } catch (e: NetworkError) {
        // Network errors are ignored; the wait indicator is still hidden below.
    } finally {
        // Runs on success, on a caught network error and on any other exception, so the indicator
        // never stays up.
        hideWaitIndicator()
    }
}
