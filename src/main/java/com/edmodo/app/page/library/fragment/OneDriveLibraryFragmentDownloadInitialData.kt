/*
 * Loads the first page of the current folder off the main thread and shows it. The next-page link
 * is stored for later paging, and the item being moved is dropped in move mode. Below the root, an
 * up-one-level entry is put first, and the sorted list replaces the adapter's list. A network
 * error is routed to a view chosen by its status code. The refresh indicator is turned on before
 * the load and off in every outcome.
 */
package com.edmodo.app.page.library.fragment

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.kotlin.launchUI
import java.net.HttpURLConnection
import kotlinx.coroutines.Job

internal suspend fun OneDriveLibraryFragment.downloadInitialData() {
    setRefreshing(true)
    try {
        val result = withIO { loadPageResult() }

        nextPageLink = result?.nextPageLink
        val items = result?.value.orEmpty().toMutableList()
        if (isMoveMode) {
            items.removeAll { item -> item?.id == mItemToMove?.id }
        }

        if (!isCurrentRootFolder) {
            items.add(0, OneDriveLibraryItem.newUpOneLevelInstance(getString(R.string.go_back)))
        }

        if (items.isNotEmpty()) {
            if (mParentIds.isEmpty()) {
                // Seeds the parent-id stack only when it is empty; outside the root folder
                // items[0] is the up-one-level entry, so its parentId is what gets stored.
                mParentIds.add(items[0]?.parentId)
            }
            mAdapter.list = librarySort.sortOneDrive(items.filterNotNull())
            showNormalView()
        } else {
            showNoDataView()
        }

        checkEndOfList()
        loadMoreDataIfNeed()
    } catch (e: NetworkError) {
        handleInitialDataError(e)
    } finally {
        setRefreshing(false)
    }
}

private fun OneDriveLibraryFragment.handleInitialDataError(e: NetworkError) {
    LogUtil.e(e) { DownloadErrorMessage() }
    when (e.statusCode) {
        HttpURLConnection.HTTP_FORBIDDEN -> {
            // A 403 shows an access message and hides the Retry button before showing the error
            // view.
            view!!.findViewById<TextView>(R.id.textviewNetworkErrorMsg)?.setText(R.string.onedrive_library_access_error)
            view!!.findViewById<Button>(R.id.buttonRetry)?.visibility = View.GONE
            showErrorView(e)
        }
        HttpURLConnection.HTTP_NOT_FOUND -> {
            showNoDataView()
        }
        else -> showErrorView(e)
    }
}

/**
 * Starts the first-page load of the current folder; the returned job lets a newer load cancel it.
 */
internal fun downloadInitialDataTask(fragment: OneDriveLibraryFragment): Job =
    fragment.launchUI { fragment.downloadInitialData() }
