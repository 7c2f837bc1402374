/*
 * Calling an instance returns whatever nextSort.sortLibrary produces for the source list.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.page.library.data.LibrarySort

class HandleLibrarySortResult(private val nextSort: LibrarySort,
                              private val source: List<EdmodoLibraryItem>) {

    suspend operator fun invoke() = nextSort.sortLibrary(source)

}
