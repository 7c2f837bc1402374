/*
 * Changes a Drive file's permission inside withIO, then stores the bare token on the item and
 * passes the item to the callback.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.network.GoogleAPI
import com.edmodo.app.model.network.base.GoogleHandler
import com.edmodo.library.core.kotlin.withIO

internal suspend fun GoogleDriveLibraryFragment.changePermission(item: GoogleDriveLibraryItem, handle: ((GoogleDriveLibraryItem) -> Unit)?) {
    val fileId = item.id ?: return
    withIO {
        GoogleAPI.service.changeGoogleDrivePermission(fileId)
    }
    item.accessToken = GoogleHandler.getBareToken()

    // The callback is skipped if the fragment detached while the request ran.
    if (this.isAdded) {
        handle?.invoke(item)
    }
}
