/*
 * Wraps a folder in a shared item owned by the current group, creates it through the library
 * service on the IO context, then tells the fragment it succeeded and posts a group-tab event
 * carrying the created item and the mode's matomoPath. A NetworkError goes to the fragment's error
 * callback instead.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.withIO

class CreateSharedGroupFolder(private val fragment: EdmodoLibraryFragment,
                              private val folderItem: EdmodoLibraryItem?) {

    suspend operator fun invoke() {
        try {
            // If folderItem or mLibraryMode is null, the folder id or the owner identity becomes
            // 0. The outer shared item is always sent with id 0.
            val created = withIO {
                // Wraps the folder in a shared item owned by the current group.
                val sharedItem = EdmodoLibraryItem(
                        0L,
                        "shared_item",
                        EdmodoLibraryItem(folderItem?.id ?: 0L,
                                "folder",
                                0L,
                                fragment.mLibraryMode?.identityId ?: 0L,
                                "group"),
                        fragment.mLibraryMode?.identityId ?: 0L,
                        "group")
                OneAPI.getService().createLibraryItem(sharedItem)
            }
            // This runs only after the create call returns. It comes before the tab event is
            // posted.
            fragment.onCreateSuccess()
            // The group page adds a tab for the new shared folder.
            EventBusUtil.post(SubscribeEvent.GroupTabCreation(created, fragment.mLibraryMode?.matomoPath))
        } catch (networkError: NetworkError) {
            // Only NetworkError is caught here. Any other exception reaches the caller, and
            // neither callback runs.
            fragment.onCreateError(networkError)
        }
    }

}
