/*
 * Runs as a coroutine block for the OneDrive search fragment. It fetches the next page off the
 * main thread, stores the following link and appends the rows. It then lets the fragment decide
 * whether the list has ended or another load is due.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OfficeAPI
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO
import kotlinx.coroutines.CoroutineScope

/**
 * Appends the page of OneDrive search results [nextPage] links to; a failure shows on the footer
 * and keeps the rows already loaded.
 */
internal class MoreDataLoader(
    private val fragment: OneDriveSearchFragment,
    private val nextPage: String,
) : suspend CoroutineScope.() -> Unit {

    /**
     * with(fragment) makes nextPageLink, adapter and both checks refer to the fragment's members,
     * so this loader updates that fragment's paging state directly; the scope parameter is not
     * read.
     */
    override suspend fun invoke(scope: CoroutineScope) = with(fragment) {
        try {
            val result = withIO { OfficeAPI.service.getNextPageItems(nextPage) }
            // A null result sets the link to null and appends an empty list.
            nextPageLink = result?.nextPageLink
            adapter.add(result?.value.orEmpty().filterNotNull())
            // Both checks run after the link and rows are updated, so they see the new page.
            checkEndOfList()
            loadMoreDataIfNeed()
        } catch (e: NetworkError) {
            LogUtil.e(e) { "Error searching OneDrive files." }
            // Only NetworkError is caught here; any other exception goes on to the launching
            // scope.
            adapter.setFooterStatus(BaseRecyclerAdapter.STATUS_ERROR)
        }
    }
}
