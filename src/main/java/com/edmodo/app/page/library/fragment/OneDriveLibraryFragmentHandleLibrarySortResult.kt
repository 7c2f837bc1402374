package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.page.library.data.LibrarySort

/**
 * Handle [LibrarySort] result
 */
private suspend fun handleLibrarySortResult(
    nextSort: LibrarySort,
    source: List<OneDriveLibraryItem>
): List<OneDriveLibraryItem> = nextSort.sortOneDrive(source)
