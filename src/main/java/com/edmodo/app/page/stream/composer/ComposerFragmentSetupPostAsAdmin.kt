package com.edmodo.app.page.stream.composer

import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.model.datastructure.DistrictAdministrator
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.withIO

/**
 * Loads the district administrator of the recipient community and sets up posting as admin
 */
suspend fun ComposerFragment.fetchAdminCommunity(recipient: BaseRecipient) {
    try {
        val districtAdmin: DistrictAdministrator? = withIO {
            // The recipient must be a Community, or the cast throws ClassCastException, which the
            // NetworkError catch does not handle.
            OneAPI.getService().getDistrictAdmin((recipient as Community).entityId)
        }
        // A missing administrator is passed on as user id 0.
        initializePostAsAdmin(districtAdmin?.userId ?: 0L, 2)
    } catch (error: NetworkError) {
        // Do not show this error in composer.
    } finally {
        // Runs on success, on a swallowed NetworkError and on any other exception.
        hideWaitIndicator()
    }
}
