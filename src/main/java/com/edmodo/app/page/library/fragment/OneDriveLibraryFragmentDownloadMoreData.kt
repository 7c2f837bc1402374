package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OfficeAPI
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.kotlin.launchUI
import kotlinx.coroutines.Job

/**
 * Download more data
 *
 * @param nextPage next page link
 */
internal suspend fun OneDriveLibraryFragment.downloadMoreData(nextPage: String) {
    try {
        val result = withIO { OfficeAPI.service.getNextPageItems(nextPage) }
        nextPageLink = result?.nextPageLink
        // A null result or value yields an empty page; nextPageLink becomes null, which
        // checkEndOfList relies on.
        val items = result?.value.orEmpty().toMutableList()
        if (isMoveMode) {
            items.removeAll { item -> item?.id == mItemToMove?.id }
        }
        // Each page is sorted on its own and appended, so order holds only within a page.
        mAdapter.add(librarySort.sortOneDrive(items.filterNotNull()))
        checkEndOfList()
        loadMoreDataIfNeed()
    } catch (e: NetworkError) {
        LogUtil.e(e) { "Error downloading One Drive files." }
        // Only the footer reports the failure; items already loaded stay.
        mAdapter.setFooterStatus(BaseRecyclerAdapter.STATUS_ERROR)
    }
}

/**
 * Starts the load of the page [nextPage] links to; the returned job lets a newer load cancel it.
 */
internal fun downloadMoreDataTask(fragment: OneDriveLibraryFragment, nextPage: String): Job =
    fragment.launchUI { fragment.downloadMoreData(nextPage) }
