/*
 * Wraps GoogleDriveLibraryFragment.downloadInitialData as a coroutine block; the scope is not
 * used.
 */
package com.edmodo.app.page.library.fragment

import kotlinx.coroutines.CoroutineScope

/**
 * The first-page load of a Google Drive folder, run by the fragment's loading job.
 */
internal class DownloadInitialDataBlock(private val fragment: GoogleDriveLibraryFragment) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fragment.downloadInitialData()
}
