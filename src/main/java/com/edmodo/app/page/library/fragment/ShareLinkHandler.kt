/*
 * Runs as a coroutine block for the OneDrive search fragment. The share-link call runs through
 * withIO, the link is stored on the item itself, and the fragment's mode flags pick the next step.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.model.network.OfficeAPI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.coroutines.CoroutineScope

/**
 * Gets a view link for a OneDrive file found by search, then opens the file (view mode) or hands
 * it back (attach mode); without a link nothing follows.
 */
internal class ShareLinkHandler(
    private val fragment: OneDriveSearchFragment,
    private val item: OneDriveLibraryItem,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null link returns silently; a network failure is not caught here and goes to the
        // launching scope.
        val link = withIO { OfficeAPI.service.createShareLink(item.id) } ?: return
        item.shareLink = link
        // If neither mode flag is set, the link is still stored on the item but nothing opens.
        if (fragment.isViewMode) {
            fragment.openFile(item)
        } else if (fragment.isAttachMode) {
            fragment.attachFile(item)
        }
    }
}
