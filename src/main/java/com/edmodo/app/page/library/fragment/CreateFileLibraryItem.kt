/*
 * Creates a library item on the server from a finished upload. The call runs inside withIO, and a
 * toast names the uploaded file. If the new item belongs to the folder on screen, the server's
 * copy replaces the upload row in the adapter. A NetworkError hands the upload row to
 * onCreateItemFailure.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.withIO

/**
 * Create library item with a file.
 */
internal suspend fun EdmodoLibraryFragment.createFileLibraryItem(
    libraryItem: EdmodoLibraryItem,
    uploadItem: EdmodoLibraryItem,
    finalFirstNonFolderPosition: Int,
) {
    try {
        val createdItem = withIO {
            OneAPI.service.createLibraryItem(libraryItem)
        }

        // The toast shows even when the item lands in another folder, and the filename is null if
        // uploadItem has no localFile.
        ToastUtil.showLong(R.string.x_uploaded, uploadItem.localFile?.originalFilename)

        // Only show the created item if it belongs to the folder currently displayed.
        if (libraryItem.parentId != mLibraryMode?.currentFolderId) return

        // The upload row is removed before the created item is added so the file is not listed
        // twice. One notifyDataSetChanged covers both changes before scrolling.
        adapter.remove(uploadItem)
        adapter.addNewLibraryItem(createdItem)
        adapter.notifyDataSetChanged()
        scrollToPosition(finalFirstNonFolderPosition)

    } catch (e: NetworkError) {
        // Only NetworkError is caught here, so any other exception reaches the caller.
        onCreateItemFailure(uploadItem)
    }
}
