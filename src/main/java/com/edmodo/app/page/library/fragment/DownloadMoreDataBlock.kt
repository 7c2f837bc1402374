/*
 * Wraps GoogleDriveLibraryFragment.downloadMoreData for one page token as a coroutine block. The
 * token is fixed when the block is created, and the scope is not used.
 */
package com.edmodo.app.page.library.fragment

import kotlinx.coroutines.CoroutineScope

/**
 * The load of the Google Drive page [nextPageToken] points at, run by the fragment's loading job.
 */
internal class DownloadMoreDataBlock(
    private val fragment: GoogleDriveLibraryFragment,
    private val nextPageToken: String,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fragment.downloadMoreData(nextPageToken)
}
