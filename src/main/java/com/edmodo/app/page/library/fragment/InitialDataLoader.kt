/*
 * Runs the first OneDrive search for the fragment as a coroutine block on its state. It fills the
 * fragment's list and next-page link, picks the no-data or normal view, and always clears the
 * spinner, whether the load succeeds, fails or is cancelled.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OfficeAPI
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.withIO
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the first page of the OneDrive items matching [keyword] into the search fragment; the
 * refresh spinner shows for the whole load.
 */
internal class InitialDataLoader(
    private val fragment: OneDriveSearchFragment,
    private val keyword: String,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = with(fragment) {
        setRefreshing(true)
        try {
            val result = withIO { OfficeAPI.service.searchOneDriveItems(keyword) }
            // The link is stored before any view changes, so the checks below see the new value. A
            // null result clears it.
            nextPageLink = result?.nextPageLink
            val items = result?.value.orEmpty().filterNotNull()
            // On an empty result the old list is not replaced; only the no-data view is shown.
            if (items.isEmpty()) {
                showNoDataView()
            } else {
                adapter.setList(items)
                showNormalView()
            }
            // Both follow-up calls run after the list and link are set, including when nothing was
            // found.
            checkEndOfList()
            loadMoreDataIfNeed()
        } catch (e: NetworkError) {
            LogUtil.e(e) { "Error searching OneDrive files." }
            showErrorView(e)
        } finally {
            setRefreshing(false)
        }
    }
}
