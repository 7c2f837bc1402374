/*
 * Wraps GoogleDriveLibraryFragment.changePermission as a coroutine block that the fragment can
 * launch. The wrapper adds no logic; the item and the optional handler are passed on unchanged,
 * and the scope is not used.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import kotlinx.coroutines.CoroutineScope

/**
 * Shares a Google Drive item by link, then hands it to [handle].
 */
internal class ChangePermissionBlock(
    private val fragment: GoogleDriveLibraryFragment,
    private val item: GoogleDriveLibraryItem,
    private val handle: ((GoogleDriveLibraryItem) -> Unit)?,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fragment.changePermission(item, handle)
}
