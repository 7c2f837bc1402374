/*
 * Sorts the given Google Drive library items with the supplied sort and returns the result.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.page.library.data.LibrarySort

suspend fun GoogleDriveLibraryFragment.handleLibrarySortResult(
    nextSort: LibrarySort,
    source: List<GoogleDriveLibraryItem>
) = nextSort.sortGoogleDrive(source)
