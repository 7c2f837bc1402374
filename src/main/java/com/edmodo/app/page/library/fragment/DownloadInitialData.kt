/*
 * Loads the current Drive folder's listing inside withIO, adds the sorted items to the adapter,
 * and shows the normal, empty or error view, keeping the refresh indicator on throughout.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.network.GoogleAPI
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.service.getGoogleDriveFolder
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO

internal suspend fun GoogleDriveLibraryFragment.downloadInitialData() {
    setRefreshing(true)
    try {
        val response = withIO {
            getGoogleDriveFolder(GoogleAPI.service, currentFolderId, null)
        }
        mGoogleDriveFilesResponse = response

        if (!isCurrentRootFolder) {
            mAdapter.add(GoogleDriveLibraryItem.createUpOneLevelItem(context))
        }

        // A null response and null entries both reduce to an empty sorted list.
        mAdapter.add(librarySort.sortGoogleDrive(response?.items?.filterNotNull() ?: emptyList()))
        if (mAdapter.list.size > 0) {
            showNormalView()
        } else {
            showNoDataView()
        }

        checkEndOfList()
        loadMoreDataIfNeed()
    } catch (e: NetworkError) {
        LogUtil.e(e) { "Error downloading Google Drive files." }
        showErrorView(e)
    } finally {
        // This runs after success and after a NetworkError; other exceptions still propagate once
        // the indicator is off.
        setRefreshing(false)
    }
}
