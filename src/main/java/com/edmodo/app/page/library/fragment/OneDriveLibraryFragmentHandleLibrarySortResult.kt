package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.page.library.data.LibrarySort
import kotlinx.coroutines.CoroutineScope

/**
 * Handle [LibrarySort] result
 */
private suspend fun handleLibrarySortResult(
    nextSort: LibrarySort,
    source: List<OneDriveLibraryItem>
): List<OneDriveLibraryItem> = nextSort.sortOneDrive(source)

/**
 * The sort of [source] by [nextSort], as a block to run off the main thread.
 */
internal fun sortResultTask(
    nextSort: LibrarySort,
    source: List<OneDriveLibraryItem>
): suspend CoroutineScope.() -> List<OneDriveLibraryItem> = { handleLibrarySortResult(nextSort, source) }
