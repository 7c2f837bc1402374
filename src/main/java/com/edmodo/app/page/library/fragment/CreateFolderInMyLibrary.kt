/*
 * Builds a folder item under the current folder and creates it on the server inside withIO. It
 * then reports success, or, for a group library's default folder, passes the created item to
 * createSharedGroupFolder. A NetworkError goes to onCreateError.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Folder
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.withIO

/**
 * Creates a folder named [folderName] in the current library folder.
 */
internal suspend fun EdmodoLibraryFragment.createFolderInMyLibrary(folderName: String) = try {
    val createdItem = withIO {
        // A null mLibraryMode or a null currentFolderId puts the folder under parent 0.
        val parentId = mLibraryMode?.currentFolderId ?: 0L
        val item = EdmodoLibraryItem(
            /* parentId = */ parentId,
            /* type = */ "folder",
            /* attachment = */ Folder(folderName),
            /* ownerId = */ Session.getCurrentUserId(),
            /* ownerType = */ "user",
        )
        OneAPI.service.createLibraryItem(item)
    }

    when {
        // Example: a group library whose current folder is the default one takes the else branch.
        // A null mLibraryMode counts as not default and reports plain success.
        !isGroupType() || mLibraryMode?.isCurrentDefaultFolder != true -> onCreateSuccess()
        else -> createSharedGroupFolder(createdItem)
    }

} catch (e: NetworkError) {
    onCreateError(e)
}
