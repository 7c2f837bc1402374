/*
 * Extension on EdmodoLibraryFragment that stores a created link as a "link" library item in the
 * current folder inside withIO, then toasts success and reloads the list. Only a NetworkError is
 * passed to onCreateError; any other exception propagates to the caller.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.withIO

suspend fun EdmodoLibraryFragment.onLinkCreated(link: Link) {
    try {
        withIO {
            // With no library mode, folder id 0L is sent.
            OneAPI.service.createLibraryItem(
                EdmodoLibraryItem(
                    mLibraryMode?.currentFolderId ?: 0L,
                    "link", link
                )
            )
        }
        // Runs only after the network call returns; a failure skips the toast and refresh.
        ToastUtil.showShort(R.string.link_successfully_added)
        refreshData()
    } catch (e: NetworkError) {
        onCreateError(e)
    }
}
