/*
 * Fetches the next page of the current Google Drive folder on the IO dispatcher, appends its
 * sorted items to the adapter, then checks for the end and may load more; a NetworkError sets the
 * footer to the error status.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.network.GoogleAPI
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.service.GoogleDriveService
import com.edmodo.app.model.network.service.getGoogleDriveFolder
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO

suspend fun GoogleDriveLibraryFragment.downloadMoreData(nextPageToken: String) {
  try {
    mGoogleDriveFilesResponse =
        withIO { GoogleAPI.getService<GoogleDriveService>().getGoogleDriveFolder(currentFolderId, nextPageToken) }
    mAdapter.apply {
      // Null items are dropped, and a null response or item list adds an empty list.
      add(librarySort.sortGoogleDrive(mGoogleDriveFilesResponse?.items.orEmpty().filterNotNull()))
    }
    checkEndOfList()

    // Download the next set of data if needed
    loadMoreDataIfNeed()
  } catch (e: NetworkError) {
    LogUtil.e(e) { "Error downloading Google Drive files." }
    mAdapter.setFooterStatus(BaseRecyclerAdapter.STATUS_ERROR)
  }
}
